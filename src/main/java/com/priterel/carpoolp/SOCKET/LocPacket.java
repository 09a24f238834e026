/*
 * Serializes one location report into the byte payload of a CMD_LOC frame. Init stores the values,
 * and Make writes the driver id, latitude, longitude, passenger count and one int per passenger
 * id, in the byte order chosen by DefSocketFrame.isBigEndian.
 */
package com.priterel.carpoolp.SOCKET;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class LocPacket
{
    // 운전자 유저 id
    public int _driver_id;
    // 위도, 경도
    public float _latitude, _longitude;
    // 탑승자수
    public int _pass_cnt;

    // 탑승자 아이디 리스트
    public ArrayList<String> _pass_id;

    public LocPacket()
    {

    }

    public void Init(long id, float latitude,
                     float longitude, int passCnt, ArrayList<String> passId)
    {
        _pass_cnt = passCnt;
        _pass_id = passId;

        _latitude = latitude;
        _longitude = longitude;
        // The cast keeps only the low 32 bits of the long id, because the payload field is a
        // 4-byte int.
        _driver_id = (int) id;

    }

    public byte[] Make()
    {
        // Four fixed 4-byte fields plus 4 bytes per passenger; for example, passCnt 2 gives 16 + 8
        // = 24 bytes.
        byte[] rtn = new byte[4 * 4 + _pass_cnt * 4];
        ByteBuffer bb = ByteBuffer.wrap(rtn);
        bb.order(DefSocketFrame.isBigEndian ?
                ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        bb.putInt(_driver_id);
        bb.putFloat(_latitude);
        bb.putFloat(_longitude);
        bb.putInt(_pass_cnt);
        for(int i = 0; i < _pass_cnt; i++)
        {
            try{
                // If an id does not parse or the list is shorter than passCnt, nothing is written
                // for that slot, so later ids move up and the unused bytes stay zero at the end of
                // the array.
                bb.putInt(Integer.parseInt(_pass_id.get(i)));
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return rtn;
    }
}
