/*
 * Builds and parses tag-length-value trees in which each node is either a leaf holding its encoded
 * bytes in mData or a branch holding child nodes in mChildList. The two states exclude each other
 * because setContent, appendChild and parse each clear the other one. Lengths use one byte below
 * 0x80 and otherwise a 0x80|n prefix followed by n big-endian bytes, written by fillLength and
 * sized by getLengthSize. appendChild numbers children from 1 and sets flag bits in their tags,
 * toBytes serialises the tree recursively, and parse rebuilds it down to a given depth. Leaves
 * that carry card replies expose a trailing two-byte status word through isOK, status and
 * response.
 */
package com.alvebex.bdqf.etc.obulib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TLV{
	private List<TLV> mChildList = null;
	TLV mParent = null;
	
	/**
	 * Bit 0x80 of a tag: appendChild sets it when nReply is true, and isWithoutReply tests it.
	 */
	public final static int COMMAND_TAG = 0x80;
	public final static int REPLY_TAG   = COMMAND_TAG + 1;
	
	byte mTag = 0;
	// 内容长度
	int mContentLength = 0;
	// 内容偏移位置
	int mContentOffset = 0;
	
	/**
	 * Complete encoding of a leaf (tag, length bytes, content); mContentOffset and mContentLength
	 * index into it, and it is null for branches.
	 */
	byte[] mData;
	
	public final static String TAG = TLV.class.getSimpleName();
	private final static boolean VDBG = false;
	
	/**
	 * The root is depth 1 and each child is its parent's depth plus one; parse stops splitting
	 * nodes into children once this reaches maxDepth.
	 */
	int mDepth = 1;
	
	public TLV(){
		reset();
	}
	
	public TLV(byte tag){
		reset();
		mTag = tag;
	}
	
	public boolean isWithoutReply(){
		return (mTag & COMMAND_TAG) != 0;
	}
	
	public boolean isSkipError(){
		return (mTag & 0x40) != 0;
	}
	
	public byte getTag() {
		return mTag;
	}
	
	public TLV setTag(byte newTag){
		this.mTag = newTag;
		// Only rewrites the encoded copy when a leaf encoding exists; a branch's tag reaches the
		// output through toBytes instead.
		if(mData != null && mData.length > 1)
			mData[0] = this.mTag;
		return this;
	}

	public byte[] getContent(){
		byte[] contents;
		if(mData != null){
			contents = new byte[mContentLength];
			if(mContentLength > 0)
				System.arraycopy(mData, mContentOffset, contents, 0, contents.length);
		}else
			contents = new byte[0];
		return contents;
	}
	
	public TLV setContent(byte[] newContent){
		return setContent(newContent, 0, newContent.length);
	}
	
	/**
	 * Turns the node into a leaf and drops any children. Example: len 200 needs two length bytes
	 * (0x81 0xC8), so mData is 203 bytes with the content at offset 3.
	 */
	public TLV setContent(byte[] newContent, int offset, int len){
		if(mChildList != null)
			mChildList = null;
		
		int nLengthSize = getLengthSize(len);
		mData = new byte[len + nLengthSize + 1];
		mData[0] = mTag;
		// fillLength returns the number of length bytes it wrote; adding one accounts for the tag
		// byte in front of them.
		mContentOffset = fillLength(mData, 1, len) + 1;
		mContentLength = len;
		
		if(len > 0)
			System.arraycopy(newContent, offset, mData, mContentOffset, mContentLength);
		return this;
	}
	
	/**
	 * A branch's size is recomputed from its children using the shortest length encoding rather
	 * than taken from parsed input; a leaf reports its mData size, and a node with neither reports
	 * 0.
	 */
	public int totalLength(){
		int n;
		
		if(mChildList != null){
			int m = 0;
			for(int i = 0; i < mChildList.size(); i++){
				m += mChildList.get(i).totalLength();
			}
			
			n = m + 1 + getLengthSize(m);
		}else{
			if(mData != null)
				n = mData.length;
			else
				n = 0;
		}
		
		return n;
	}
	
	public int getChildCount(){
		if(mChildList == null)
			return 0;
		else
			return mChildList.size();
	}
	
	public TLV getChild(int i){
		if(mChildList == null)
			return null;
		return mChildList.get(i);
	}
	
	public void reset(){
		if(mChildList != null)
			mChildList = null;
		
		if(mData != null)
			mData = null;
		
		mParent = null;
		mContentLength = 0;
		mContentOffset = 0;
		
		// Restores the constructor's default tag of 0x80; mDepth is left unchanged.
		mTag = (byte)0x80;
	}
	
	public void appendChild(byte[] data, int offset, int len, boolean nReply, boolean nSkipError){
		if(mData != null){
			mData = null;
			mContentLength = 0;
			mContentOffset = 0;
		}
		
		if(mChildList == null)
			mChildList = new ArrayList<TLV>();
		
		TLV child = new TLV();
		child.mParent = this;
		child.mDepth = this.mDepth + 1;
		// Children are numbered 1, 2, ... in append order in the low bits; 0x80 marks nReply and
		// 0x40 marks nSkipError, which isWithoutReply and isSkipError read back.
		byte tag = (byte)(1 + mChildList.size());
		if(nReply){
			tag |= 0x80;
		}
		if(nSkipError){
			tag |= 0x40;
		}
		
		child.setTag(tag).setContent(data, offset, len);
		mChildList.add(child);
	}
	
	public void appendChild(byte[] data, boolean nReply, boolean nSkipError){
		appendChild(data, 0, data.length, nReply, nSkipError);
	}
	
	public void appendChildHex(String hexData, boolean nReply, boolean nSkipError){
		byte[] data = HexConvert.hex2Bytes(hexData);
		appendChild(data, 0, data.length, nReply, nSkipError);
	}
	
	public String toHexString(){
		byte[] arr = toBytes();
		String result;
		try{
			result = HexConvert.bytes2Hex(arr, 0, arr.length);
		}catch(Exception e){
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	public byte[] toBytes(){
		byte[] result;
		if(mChildList != null){
			int n = 0;
			int i;
			int offset = 0;
			
			for(i = 0; i < mChildList.size(); i++){
				n += mChildList.get(i).totalLength();
			}
			
			result = new byte[n + 1 + getLengthSize(n)];
			result[offset++] = mTag;
			offset += fillLength(result, offset, n);
		
			for(i = 0; i < mChildList.size(); i++){
				byte[] arrChild = mChildList.get(i).toBytes();
				System.arraycopy(arrChild, 0, result, offset, arrChild.length);
				offset += arrChild.length;
			}
		}else{
			// A leaf returns its own mData array rather than a copy, so writing into the result
			// alters this node.
			if(mData != null)
				return mData;
			else{			
				// A node with neither children nor data encodes as its tag followed by a zero
				// length.
				result = new byte[2];
				result[0] = mTag;
				result[1] = 0;
			}
		}
		
		return result;
	}
	
	public boolean parseHex(String hexData, int maxDepth){
		byte[] arrData = HexConvert.hex2Bytes(hexData);
		return parse(arrData, 0, arrData.length, maxDepth);
	}
	
	public boolean parse(byte[] data, int maxDepth){
		return parse(data, 0, data.length, maxDepth);
	}
	
	public boolean parse(byte[] data, int offset, int length, int maxDepth){
		if(mChildList != null)
			mChildList = null;
		
		if(mData != null)
			mData = null;
		
		// A tag and at least one length byte must fit inside data[offset, offset + length).
		if(data == null || offset < 0 || length < 2 || offset > data.length - length)
			return false;
		
		mTag = data[offset + 0];
		
		if(maxDepth < 1){
			Log.d(TAG, "解析的层数据小于1");
			return false;
		}
		
		if(mParent == null)
			mDepth = 1;
		else
			mDepth = mParent.mDepth + 1;
		
		int currIndex = 1;
		
		if((data[offset + 1] & 0xff) <= 0x7f){
			mContentLength = data[offset + 1] & 0xff;
			currIndex += 1;
		}else{
			// The low bits give the count of length bytes that follow, e.g. 82 01 2C decodes to
			// 300; more than four bytes, or bytes running past the slice, fail the parse.
			int nLengthLen = data[offset + 1] & 0x7f;
			currIndex += 1;
			if(nLengthLen > 4 || nLengthLen > length - currIndex)
				return false;
			mContentLength = 0;
			for(int i = 0; i < nLengthLen; i++){
				mContentLength = (mContentLength << 8) | (data[offset + currIndex] & 0xff);
				currIndex++;
			}
		}

		mContentOffset = currIndex;
		
		// A four-byte length with its top bit set turns negative here and is rejected, as is any
		// length that runs past the slice.
		if(mContentLength < 0 || mContentLength > length - mContentOffset)
			return false;
	
		// Example: 80 03 01 01 AA with maxDepth 2 gives a depth-1 branch whose content parses into
		// one depth-2 leaf 01 01 AA, advancing by its totalLength of 3 to reach end.
		if (mDepth < maxDepth) {
			if (mChildList == null)
				mChildList = new ArrayList<TLV>();

			currIndex = mContentOffset;
			int end = mContentOffset + mContentLength;
			TLV child;

			while (currIndex < end) {
				child = new TLV();
				child.mParent = this;
				boolean nChild = child.parse(data, offset + currIndex,
						end - currIndex, maxDepth);
				if (!nChild)
					return false;
				currIndex += child.totalLength();
				mChildList.add(child);
			}
		} else {
			mContentOffset = currIndex;
			// At the depth limit the node is kept as a leaf holding tag, length and content;
			// mContentOffset stays relative to offset, which is also where mData begins.
			mData = new byte[mContentOffset + mContentLength];
			System.arraycopy(data, offset, mData, 0, mData.length);
		}
		
		return true;
	}
	
	/**
	 * Writes len at buf[offset] and returns the byte count: below 128 a single byte, otherwise
	 * 0x80 plus the number of significant bytes, followed by those bytes with leading zero bytes
	 * dropped.
	 */
	public int fillLength(byte[] buf, int offset, int len){
		int total = 0;
		
		if(len >= 0 && len < 128){
			buf[offset] = (byte)len;
			total = 1;
		}else{
			boolean nStart = false;
			int i;
			int j;
			byte b;
			
			j = offset;
			
			for(i = 0; i < 4; i++){
				b = (byte)((len >> (3 - i) * 8) & 0xff);
				if(!nStart && b != 0){
					buf[j] = (byte)((4 - i) | COMMAND_TAG);
					j++;
					nStart = true;
				}
				if(nStart){
					buf[j] = b;
					j++;
				}
			}
			
			total = j - offset;
		}
		
		return total;
	}
	
	/**
	 * Number of length bytes, excluding the tag: 1 for short lengths, otherwise 1 plus one per
	 * significant byte, so 300 gives 3.
	 */
	int getLengthSize(int len){
		int nSize = 1;
		if(len < 0x80)
			return nSize;
		
		while(len > 0){
			len = (len >> 8);
			nSize ++;
		}
		
		return nSize;
	}
	
	public boolean isOK() {
		// Success means the leaf ends with the ISO 7816 status word 90 00.
		if (mData != null && mData.length >= 2
				&& (mData[mData.length - 2] & 0xff) == 0x90
				&& (mData[mData.length - 1] & 0xff) == 0)
			return true;
		else
			return false;
	}

	/**
	 * Packs SW1 and SW2 into one int, e.g. 0x9000, or returns -1 when there is no leaf data.
	 */
	public int status() {
		if (mData != null && mData.length >= 2)
			return ((mData[mData.length - 2] & 0xff) << 8)
					| (mData[mData.length - 1] & 0xff);
		else
			return -1;
	}

	public String statusHex() {
		if (mData != null && mData.length >= 2)
			return HexConvert.bytes2Hex(mData, mData.length - 2, 2);
		else
			return "FFFF";
	}
	
	/**
	 * Reads four big-endian bytes starting offset bytes into the content; returns 0 when there is
	 * no leaf.
	 */
	public int asInt(int offset){
		int nValue;
		if(mData == null || mData.length < 2)
			return 0;
		
		nValue = 0;
		for(int i = 0; i < 4; i++)
			nValue = (nValue << 8) | (mData[mContentOffset + offset + i] & 0xff);
		
		return nValue;
	}
	
	/**
	 * Hex of the content without its trailing two status bytes.
	 */
	public String responseHex(){
		if(mData == null || mData.length < 2)
			return "";
		else
			return HexConvert.bytes2Hex(mData, mContentOffset, mContentLength - 2);
	}

	public byte[] response() {
		if (mData == null || mData.length < 2)
			return new byte[0];

		byte[] arrData = new byte[mContentLength - 2];
		System.arraycopy(mData, mContentOffset, arrData, 0, arrData.length);
		return arrData;
	}
	
	/**
	 * Empty means no child list together with either no data or zero-length content; any branch,
	 * even one with no children, counts as not empty.
	 */
	public boolean isNull(){
		boolean result = false;
		
		if(mChildList == null){
			if(mData == null)
				return true;
		}else{
			return false;
		}
		
		if(mContentLength == 0)
			return true;
		return result;
	}
}
