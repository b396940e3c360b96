/*
 * Encodes request frames and decodes response frames for an OBU link, and defines numeric status
 * codes for use with them. A RequestObuFrame is filled through its public fields and turned into
 * bytes by toBytes, whose layout depends on mType. A ResponseObuFrame takes received bytes through
 * parseBytes, which picks a layout from the first byte and copies the payload into mData. Two-byte
 * lengths in both directions are little-endian.
 */
package com.alvebex.bdqf.etc.obulib;

import java.io.ByteArrayOutputStream;

public abstract class OBUFrame {	
	/**
	 * Also the success value returned by AccessServer.connect and close.
	 */
	public static final int ERROR_OK 						= 0;
	
	public static final int ERROR_COMM_TIMEOUT1   			= 0x81;
	public static final int ERROR_COMM_TIMEOUT2 			= 0x83;	
	public static final int ERROR_COMM_TIMEOUT3				= 0x91;	
	
	public static final int ERROR_SPLIT_PACKET				= 0x93; // 分包错误

	public static final int ERROR_EXEC_COMMAND 				= 0xCF;
	public static final int ERROR_CARD_TYPE 				= 0xA0;		
	public static final int ERROR_UNKNOWN 					= 0xA1;
	
	public static final int ERROR_UNSUPPORT_COMMAND			= 0xE2;
	public static final int ERROR_COMPARE      				= 0xE1;
	public static final int ERROR_CARD				 		= 0xE3;
	public static final int ERROR_AUTHOR					= 0xEC;
	
	
	public static final int ERROR_RECV_BIT   				= 0xF0;
	public static final int ERROR_RECV_BYTE   				= 0xF5;
	public static final int ERROR_BCC   					= 0xF6;
	public static final int ERROR_CRC   					= 0xF7;

	public static final int ERROR_FIFO_OVERFLOW				= 0xF8;
	public static final int ERROR_PARITY  					= 0xFA;
	public static final int ERROR_BIT_CONFLICT				= 0xFB;
	public static final int ERROR_NO_ANSWER 				= 0xFC;
	public static final int ERROR_ACCESS_TIMEOUT 			= 0xFD;	
	
	public static final int ERROR_DATA_LENGTH 				= 0xFF;
	
	
	public abstract byte getType();
	
	public static class RequestObuFrame extends OBUFrame {
		public byte mType					= (byte)0xFF;		
		public byte mDataType				= (byte)0xFF;				
		
		public byte[] mData					= new byte[0];
		public int mDataOffset				= 0;
		public int mDataLength				= 0;
		
		
		public RequestObuFrame(byte type) {
			mType = type;
		}
		
		public RequestObuFrame() {
			this((byte)0x00);
		}
		
		
		public byte[] toBytes() {
			byte[] buffer = new byte[0];
			if (mData == null) {
				mData = new byte[0];
			}			
			
			// The layout depends on the type byte; an unlisted type yields an empty array.
			switch (mType&0x00FF) {
			// Type byte, one length byte, then the payload. write(int) keeps only the low eight
			// bits, so a length of 300 is sent as 44.
			case 0xA9:
			case 0xA5:
				{
					ByteArrayOutputStream bas = new ByteArrayOutputStream(1024);
					bas.write(mType);
					bas.write(mDataLength);
					// The range from mDataOffset for mDataLength bytes must lie inside mData,
					// otherwise ByteArrayOutputStream throws IndexOutOfBoundsException.
					if (mDataLength>0) {
						bas.write(mData, mDataOffset, mDataLength);
					}					
					
					buffer = bas.toByteArray();
				}				
				break;
			// Header-only types; mData and the length fields are ignored.
			case 0xA2:
			case 0xA8:
			case 0xA0:
				{
					buffer = new byte[1];
					buffer[0] = mType;
				}
				break;
		
			// Type, data type, 16-bit length low byte first, then the payload. Type 0xA3 with data
			// type 1 and five data bytes gives A3 01 05 00 followed by those five bytes.
			case 0xAA:
			case 0xA4:
			case 0xA3:
				{
					ByteArrayOutputStream bas = new ByteArrayOutputStream(1024);
					bas.write(mType);
					bas.write(mDataType);
					bas.write(mDataLength&0xFF);
					bas.write((mDataLength>>8)&0xFF);
					if (mDataLength>0) {
						bas.write(mData, mDataOffset, mDataLength);
					}
					
					buffer = bas.toByteArray();					
				}
				break;
			// Same as the layout above but without the data-type byte.
			case 0xA6:	
			case 0xA7:
            case 0xAB:
					{
					ByteArrayOutputStream bas = new ByteArrayOutputStream(1024);
					bas.write(mType);
					bas.write(mDataLength&0xFF);
					bas.write((mDataLength>>8)&0xFF);
					if (mDataLength>0) {
						bas.write(mData, mDataOffset, mDataLength);
					}					
					
					buffer = bas.toByteArray();					
				}
				break;
			
			default:
				break;
			}
			
			return buffer;
		}


		@Override
		public byte getType() {
			return mType;
		}
	}
	
	
	public static class ResponseObuFrame extends OBUFrame {
		public byte mType 					= (byte)0x00;
		public byte mDataType				= (byte)0x00;
		public byte mStatus					= (byte)0x00;
		public byte[] mData;
		public byte[] mRawData;
		
		public boolean parseBytes(byte[] buffer) {
			return parseBytes(buffer, 0, buffer.length);
		}
		
		public boolean parseBytes(byte[] buffer, int offset, int length) {
			boolean res = true;
			
			int dataLength = 0;
			
			// Fewer than two bytes cannot hold type and status, so parsing fails without changing
			// any field.
			if (length < 2) {
				res = false;
			} else { 
				// Type and status are stored before the layout is checked, so they are set even
				// when false is returned; on failure mData keeps its earlier value.
				mType = buffer[offset];
				mStatus = buffer[offset + 1];
				
				
				switch (mType&0x00FF) {
				case 0xb2:
				case 0xb5:
				case 0xb8:
				case 0xB9:
				case 0xFF:
					{
						// One length byte at +2 and the payload from +3: B2 00 03 AA BB CC gives
						// mData {AA, BB, CC}.
						dataLength = (buffer[offset + 2] & 0x00FF);
						if (dataLength + 3 <= length) {
							mData = new byte[dataLength];
							if (dataLength>0) {
							    System.arraycopy(buffer, offset + 3, mData, 0, dataLength);
							}
							res = true;
						} else {
							res = false;
						}
					}	
					break;
				case 0xB3:
				case 0xB4:
				case 0xBA:
					{
						// This layout needs type, status, data type and two length bytes before
						// the payload.
						if (length < 5) {
							res = false;
						} else {
							mDataType = buffer[offset + 2];
							
							// Little-endian: bytes 10 01 give 0x0110, which is 272 payload bytes
							// starting at +5.
							dataLength = (buffer[offset + 3] & 0x00FF) | ((buffer[offset + 4] & 0x00FF)<<8);
							if (dataLength + 5 <= length) {
								mData = new byte[dataLength];
								if (dataLength>0) {
								    System.arraycopy(buffer, offset + 5, mData, 0, dataLength);
								}
								res = true;
							} else {
								res = false;
							}
						}
					}	
					break;
				case 0xB6:
				case 0xB7:
                case 0xBB:
						{
						// Two-byte little-endian length at +2 and the payload from +4, with no
						// data-type byte.
						dataLength = (buffer[offset + 2] & 0x00FF) | ((buffer[offset + 3] & 0x00FF)<<8);
						if (dataLength + 4 <= length) {
							mData = new byte[dataLength];
							if (dataLength>0) {
							    System.arraycopy(buffer, offset + 4, mData, 0, dataLength);
							}
							res = true;
						} else {
							res = false;
						}
					}	
					break;
				
				default:
					res = false;
				}
			}
			
			return res;
		}
		
		public int makeError() {
			// Both fields are signed bytes and are sign-extended before shifting: type 0xB2 with
			// status 0x01 gives 0xFFB20100, a negative int.
			return (mType<<16) | (mStatus<<8);
		}

		@Override
		public byte getType() {
			return mType;
		}
	}
	
}
