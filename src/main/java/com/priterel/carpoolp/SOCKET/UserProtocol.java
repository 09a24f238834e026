/*
 * Collects bytes from socket reads into a growable buffer and decides when its front holds a
 * complete frame. A frame starts with STX and has a length field at IDX_LEN. Its total size is
 * that length plus MIN_LEN, and its last byte must be ETX. Receive appends data and checks it;
 * CheckReceivePacket reports complete, incomplete, overflowing or bad. PopPacket, GetPacket(true)
 * and GetSplitPacket remove the front frame and shift the remaining bytes to offset 0.
 */
package com.priterel.carpoolp.SOCKET;

import com.priterel.carpoolp.UserUtil.Util_Byte;

public class UserProtocol {			
	@SuppressWarnings("unused")
	protected byte[]_receiveBuf;
	@SuppressWarnings("unused")
	protected int _nBufSize;
	@SuppressWarnings("unused")
	protected int _nReceive;
		
	public UserProtocol() {	
		_receiveBuf = new byte[DefSocketFrame.RECEIVE_BUF_SIZE];
		_nBufSize = DefSocketFrame.RECEIVE_BUF_SIZE;
		_nReceive = 0;
	}
	
	/**
	 * Only resets the count; old bytes stay in place but count as empty.
	 */
	public void Clear() {
		_nReceive = 0;		
	}
	
	// Returns 0 (one packet), 203 (more data follows), 200 (incomplete) or 202 (bad packet)
	public int Receive(byte[] buf, int nRcv) {
		int ret = 0;
		
		// Grows in whole RECEIVE_BUF_SIZE blocks. If that size were 100, with 100 bytes of room,
		// 90 used and nRcv 50, the shortfall is 40, nExp = 40/100 + 1 = 1, and the buffer becomes
		// 200.
		if (nRcv > _nBufSize - _nReceive) {
			int extendBufSize = DefSocketFrame.RECEIVE_BUF_SIZE;
			int nExp = (nRcv - (_nBufSize - _nReceive)) / DefSocketFrame.RECEIVE_BUF_SIZE + 1;
			byte[] b = new byte[_nBufSize + extendBufSize * nExp];
			System.arraycopy(_receiveBuf, 0, b, 0, _nBufSize);
			
			_nBufSize += extendBufSize * nExp;
			_receiveBuf=null;
			_receiveBuf = b;
		}
		// a packet has to start with the start byte 2
		if (_nReceive == 0 && buf[0] != DefSocketFrame.STX) {
			return DefError.SOCKET_UNABLE_DATA;
		}
		
		System.arraycopy(buf, 0, _receiveBuf, _nReceive, nRcv);
		_nReceive += nRcv;
		
		if (_nReceive >= DefSocketFrame.MIN_LEN)
			ret = CheckReceivePacket();
		else
			ret = DefError.SOCKET_READING;
		
		// A bad frame drops everything buffered, so the next read must begin a new frame.
		if (ret == DefError.SOCKET_UNABLE_DATA) {
			this.Clear();
		}
		
		return ret;
	}
	
	@SuppressWarnings("unused")
	public int CheckReceivePacket() {
		int ret = 0;
		do {
			ret = DefError.SOCKET_UNABLE_DATA;
			try {
				int packetSize = Util_Byte.byteToInt32(_receiveBuf, DefSocketFrame.IDX_LEN, true);
				if (packetSize < 0 || packetSize > DefSocketFrame.MAX_LEN) {
					ret = DefError.SOCKET_UNABLE_DATA;
					break;
				}
				// payload size plus the 8 header/trailer bytes
				packetSize+= DefSocketFrame.MIN_LEN;
				if (_nReceive < packetSize) {
					ret = DefError.SOCKET_READING;
					break;
				}
				
				// a packet has to end with the end byte 3
				if (_receiveBuf[packetSize -1] != DefSocketFrame.ETX) {
					ret = DefError.SOCKET_UNABLE_DATA;
					break;
				}
				// For example, a 4-byte payload makes a 12-byte frame: 12 bytes buffered gives 0,
				// and 20 gives SOCKET_OVER_PACKET.
				ret = (_nReceive == packetSize) ? 0 : DefError.SOCKET_OVER_PACKET;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} while (false);
		
		return ret;
	}
	
	/**
	 * Copies the front frame into a new UserProtocol, whose own Receive checks it, then removes
	 * the frame from this buffer.
	 */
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
	
	/**
	 * Returns the live buffer, not a copy. It can be longer than _nReceive and is replaced when
	 * Receive grows it.
	 */
	public byte[] GetBuffer() {
		return _receiveBuf;
	}
	
	public byte GetBuffer(int nOffset) {		
		return _receiveBuf[nOffset];
	}
	
	public byte GetMKind() {
		return _receiveBuf[DefSocketFrame.IDX_MKIND];
	}
	
	public byte GetCMD() {
		return _receiveBuf[DefSocketFrame.IDX_CMD];
	}
	
	/**
	 * Uses the length field without range checks, so call it only after CheckReceivePacket has
	 * accepted the frame.
	 */
	public int GetPacketSize() {
		int size = Util_Byte.byteToInt32(_receiveBuf, DefSocketFrame.IDX_LEN, true);
		return size + DefSocketFrame.MIN_LEN;
	}
	
	/**
	 * Shifts the bytes after the front frame to offset 0; e.g. 20 bytes buffered with a 12-byte
	 * frame leaves 8 at the start.
	 */
	public void PopPacket() {
		int packetSize = GetPacketSize();
		if (_nReceive > packetSize) {
			System.arraycopy(_receiveBuf, packetSize, _receiveBuf, 0, _nReceive - packetSize);
		}
		_nReceive -= packetSize;
	}
}
