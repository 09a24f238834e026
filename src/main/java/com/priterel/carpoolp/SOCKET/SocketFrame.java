/*
 * Encodes and decodes one socket frame in the DefSocketFrame layout, always big-endian. Parsing
 * reads the kind, command, length and payload from a received buffer into the public fields.
 * MakeFrame writes those fields, or the given values, into an internal buffer and returns it. Both
 * reuse their arrays when the size is unchanged, so a returned frame is overwritten by the next
 * MakeFrame call on the same object.
 */
package com.priterel.carpoolp.SOCKET;

import com.priterel.carpoolp.UserUtil.Util_Byte;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SocketFrame
{
    // AppFrame Definition.
    // AppFrame의 Byte[] 값.
    byte[]  _buf;
    public byte    _mkind = 0;
    public byte    _cmd = 0;
    public int  _payloadSize = 0;
    public byte[]  _payload = null;

    public SocketFrame()
    {
        super();
    }

    public SocketFrame( byte[] in )
    {
        Parsing(in);
    }

    public void Parsing(byte[] in)
    {
        ByteBuffer bb = ByteBuffer.wrap(in);
        bb.order(ByteOrder.BIG_ENDIAN);

        // Reading starts at byte 1, skipping the STX byte, and the ETX byte is never checked.
        int idxRead = DefSocketFrame.IDX_MKIND;
        _mkind = bb.get(idxRead);
        ++idxRead;
        _cmd = bb.get(idxRead);
        ++idxRead;

        _payloadSize = bb.getInt(idxRead);

        if(_payloadSize > 0)
        {
            // The payload array is reallocated only when the length differs; when the length is
            // zero or negative, _payload keeps whatever it held before.
            if(_payload == null ||
                    _payload.length != _payloadSize)
            {
                _payload = new byte[_payloadSize];
            }

            ((Buffer) bb).position(DefSocketFrame.IDX_PAYLOAD);
            bb.get(_payload, 0, _payloadSize);
        }
    }

    public String GetPayloadToString(int offset, int length)
    {
        // Returns null when the requested range runs past _payloadSize; for example, offset 4 with
        // length 4 on a 6-byte payload gives null.
        if(_payload == null ||
                _payloadSize < offset + length)
        {
            return null;
        }

        return Util_Byte.byteToString(_payload, offset, length, DefSocketFrame.charsetName);
    }

    public byte[] MakeFrame( byte mkind, byte cmd, byte[] payload)
    {
        int payloadLen =  payload == null ? 0 : payload.length;
        // For example, a 24-byte location payload gives 24 + 8 = 32 bytes, with ETX at index 31.
        int len = payloadLen + DefSocketFrame.MIN_LEN;
        if( _buf == null ||
                _buf.length != len)
        {
            _buf = new byte[len];
        }

        // The buffer is cleared because a reused buffer would still hold bytes from the previous
        // frame.
        Arrays.fill(_buf, (byte) 0);

        ByteBuffer bb = ByteBuffer.wrap(_buf);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(DefSocketFrame.STX);

        bb.put(mkind);
        bb.put(cmd);
        bb.putInt(payloadLen);

        if(payload != null &&
                payloadLen > 0)
        {
            bb.put(payload);
        }

        bb.put(DefSocketFrame.ETX);

        return _buf;
    }

    public byte[] MakeFrame()
    {
        return MakeFrame(_mkind, _cmd, _payload);
    }

    public byte[] MakeFrame( byte[] payload )
    {
        return MakeFrame(_mkind, _cmd, payload);
    }
}
