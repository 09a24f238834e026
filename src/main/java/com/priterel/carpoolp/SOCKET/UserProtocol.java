package com.priterel.carpoolp.SOCKET;

import com.priterel.carpoolp.UserUtil.Util_Byte;

/**
 * Buffers a TCP byte stream and splits it into packets. A packet has start byte 2 at index 0, the
 * payload length as an int at index 3, and end byte 3 last, spanning length + 8 bytes.
 */
public class UserProtocol {			
	@SuppressWarnings("unused")
	protected byte[]_receiveBuf;
	@SuppressWarnings("unused")
	protected int _nBufSize;
	@SuppressWarnings("unused")
	protected int _nReceive;
		
	public UserProtocol() {	
		_receiveBuf = new byte[512512];
		_nBufSize = 512512;
		_nReceive = 0;
	}
	
	public void Clear() {
		_nReceive = 0;		
	}
	
	// Returns 0 (one packet), 203 (more data follows), 200 (incomplete) or 202 (bad packet)
	public int Receive(byte[] buf, int nRcv) {
		int ret = 0;
		
		// Grows in whole 512512-byte blocks. Example: size 512512 with 500000 held and 20000
		// arriving leaves 7488 over, so nExp is 1 and the new size is 1025024.
		if (nRcv > _nBufSize - _nReceive) {
			int extendBufSize = 512512;
			int nExp = (nRcv - (_nBufSize - _nReceive)) / 512512 + 1;
			byte[] b = new byte[_nBufSize + extendBufSize * nExp];
			System.arraycopy(_receiveBuf, 0, b, 0, _nBufSize);
			
			_nBufSize += extendBufSize * nExp;
			_receiveBuf=null;
			_receiveBuf = b;
		}
		// a packet has to start with the start byte 2
		if (_nReceive == 0 && buf[0] != 2) {
			// Nothing is stored yet, so no Clear is needed. Later chunks skip this check because
			// they continue a partial packet.
			return 202;
		}
		
		System.arraycopy(buf, 0, _receiveBuf, _nReceive, nRcv);
		_nReceive += nRcv;
		
		if (_nReceive >= 8)
			ret = CheckReceivePacket();
		else
			ret = 200;
		
		if (ret == 202) {
			this.Clear();
		}
		
		return ret;
	}
	
	/**
	 * An exception, such as a length reaching past the buffer, leaves 202.
	 */
	@SuppressWarnings("unused")
	public int CheckReceivePacket() {
		int ret = 0;
		do {
			ret = 202;
			try {
				int packetSize = Util_Byte.byteToInt32(_receiveBuf, 3, true);
				// Bounding the length keeps length + 8 from overflowing.
				if (packetSize < 0 || packetSize > 2097152) {
					ret = 202;
					break;
				}
				// payload size plus the 8 header/trailer bytes
				packetSize+= 8;
				// Example: length 20 needs 28 bytes, with the end byte at index 27.
				if (_nReceive < packetSize) {
					ret = 200;
					break;
				}
				
				// a packet has to end with the end byte 3
				if (_receiveBuf[packetSize -1] != 3) {
					ret = 202;
					break;
				}
				ret = (_nReceive == packetSize) ? 0 : 203;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} while (false);
		
		return ret;
	}
	
	public UserProtocol GetSplitPacket() {
		int packetSize = GetPacketSize();
		
		UserProtocol batchUp = new UserProtocol();
		batchUp.Receive(_receiveBuf, packetSize);
		
		System.arraycopy(_receiveBuf, packetSize, _receiveBuf, 0, _nReceive - packetSize);
		_nReceive -= packetSize;
		
		return batchUp;
	}
	
	public byte[] GetPacket(boolean bCutStream) {
		int packetSize = GetPacketSize();
		byte[] buf = new byte[packetSize];
		System.arraycopy(_receiveBuf, 0, buf, 0, packetSize);
		
		if (bCutStream) {
			if (_nReceive > packetSize) {
				System.arraycopy(_receiveBuf, packetSize, _receiveBuf, 0, _nReceive - packetSize);
			}
			_nReceive -= packetSize;
		}
		return buf;
	}
	
	public byte[] GetBuffer() {
		return _receiveBuf;
	}
	
	public byte GetBuffer(int nOffset) {		
		return _receiveBuf[nOffset];
	}
	
	public byte GetMKind() {
		return _receiveBuf[1];
	}
	
	public byte GetCMD() {
		return _receiveBuf[2];
	}
	
	public int GetPacketSize() {
		int size = Util_Byte.byteToInt32(_receiveBuf, 3, true);
		return size + 8;
	}
	
	/**
	 * Shifts the remaining bytes to index 0 so the next header is at the front. A whole packet
	 * must be buffered, or _nReceive goes negative.
	 */
	public void PopPacket() {
		int packetSize = GetPacketSize();
		if (_nReceive > packetSize) {
			System.arraycopy(_receiveBuf, packetSize, _receiveBuf, 0, _nReceive - packetSize);
		}
		_nReceive -= packetSize;
	}
}
