/*
 * Sends a command over a TCP socket and reads back one reply whose length is carried in its second
 * byte and, for long replies, in extra length bytes that follow. connect must succeed before
 * ASChannel is used, and it closes any earlier socket first. close drops the socket so that isOpen
 * turns false. One timeout value, set by setTimeout before connect, bounds both the connect and
 * each read. connect and close return positive error codes, while ASChannel returns negated ones.
 */
package com.alvebex.bdqf.etc.obulib;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AccessServer {
    public static final String TAG = AccessServer.class.getSimpleName();   
    public final boolean VDBG;
    
    Context mContext = null;
    Socket mSocket = null;
    /**
     * In milliseconds and cast to int inside connect, so a change only takes effect on the next
     * connect.
     */
    long mTimeout = 10000;
    
    public AccessServer(Context ctx, boolean vDbg) {
        VDBG = vDbg;
        mContext = ctx;
    }
    
    public AccessServer(Context ctx) {
        this(ctx, false);
    }
    
    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }
    
    public int connect(String ip, int port) {
        int err = OBUFrame.ERROR_OK;
        if (isOpen()) {
            close();
        }
        
        // UnknownHostException and SocketTimeoutException are subclasses of IOException, so they
        // must be caught before the IOException branch. IllegalArgumentException comes from a port
        // outside 0..65535. On failure mSocket may hold an unconnected socket, which isOpen
        // reports as not open.
        try {
            InetAddress remoteAddr = InetAddress.getByName(ip);
            InetSocketAddress remote = new InetSocketAddress(remoteAddr, port);
            mSocket = new Socket();
            // The same value is the connect timeout and, through setSoTimeout, the limit for each
            // blocking read in ASChannel.
            mSocket.connect(remote, (int)mTimeout);
            mSocket.setSoTimeout((int)mTimeout);
        } catch (UnknownHostException e1) {
            err = VirtualReader.ERROR_AS_NO_HOST;
        } catch (IllegalArgumentException e2) {
            err = VirtualReader.ERROR_AS_PORT;
        } catch (SocketTimeoutException e3) {
            err = VirtualReader.ERROR_TIMEOUT;
        } catch (IOException e) {
            err = VirtualReader.ERROR_AS_IO;
        } catch (Exception e4) {
            err = VirtualReader.ERROR_UNKNOWN;
        }
        return err;
    }
    
    public int close() {
        int err = OBUFrame.ERROR_OK;
        if (isOpen()) {
            try {
                mSocket.close();
            } catch (IOException e1) {
                err = VirtualReader.ERROR_AS_IO;
            } catch (Exception e2) {
                err = VirtualReader.ERROR_UNKNOWN;
            } finally {
                // Cleared even when close throws, so isOpen is false afterwards and a later
                // connect starts fresh.
                mSocket = null;
            }
        }
        return err;
    }
    
    public boolean isOpen() {
        return (mSocket != null && mSocket.isConnected());
    }
    
    
    /**
     * Writes cmd[cmdOffset, cmdOffset+length) and reads one length-prefixed reply into resp.
     * Returns the byte count read, -35 when not open or on an IO error, or -21 on a read timeout.
     */
    public int ASChannel(byte[] cmd, int cmdOffset, int length, byte[] resp) {
        int resp_length;
        
        if (!isOpen()) {
            resp_length = -VirtualReader.ERROR_AS_IO;
        } else {
            try {
                int offset = 0;
                boolean head_finish = false;
                // Start by reading just the two header bytes; total_length grows once the length
                // byte is known.
                int total_length = 2;
                
                InputStream is = mSocket.getInputStream();
                OutputStream os = mSocket.getOutputStream();
                
                os.write(cmd, cmdOffset, length);
                while (offset < total_length) {
                    // Checked on every pass, so read never writes past resp even after the header
                    // has enlarged total_length.
                    if (total_length > resp.length) {
                        throw new IOException("响应长度超出缓冲区");
                    }
                    // read may return fewer bytes than asked for; the loop continues until offset
                    // reaches total_length.
                    int received = is.read(resp, offset, total_length - offset);

                    if (received<0) {
                        throw new IOException("SOCKET 断开");
                    }
                    if (VDBG) {
                        Log.d(TAG, "recv: "+HexConvert.bytes2Hex(resp, offset, received));
                    }
                    offset += received;
                    // Length byte: below 0x80 it is the length itself, otherwise its low bits count the following length bytes
                    if (offset >= total_length && head_finish == false) {
                        if ((resp[1]&0x00FF) < 0x80) {
                            // Example: resp[1] = 0x10 gives total_length 18, which is two header
                            // bytes plus 16 payload bytes.
                            total_length = 2 + (resp[1]&0x00FF);
                            head_finish = true;
                        } else {
                            int bytes_of_length = resp[1]&0x7F;
                            // First pass after a long-form length byte widens total_length to
                            // fetch the length bytes, and the loop comes back here to decode them.
                            // Example: 0x82 asks for two more bytes; 01 00 then gives real_length
                            // 256 and total_length 260. For 0x80 there are no length bytes and
                            // total_length stays 2.
                            if (total_length < bytes_of_length + 2) {
                                total_length = bytes_of_length + 2;
                            } else {
                                long real_length = 0;
                                for (int count = 0; count < bytes_of_length; count++) {
                                    real_length = real_length<<8 | (resp[count+2] & 0x00FF);
                                    // Checked after each length byte, so the value is stopped
                                    // before it passes the buffer size and is cast to int.
                                    if (real_length > resp.length) {
                                        throw new IOException("响应长度超出缓冲区");
                                    }
                                }
                                total_length = bytes_of_length + 2 + (int)real_length;
                                head_finish = true;
                            }
                        }
                    }
                }
                
                // The count includes the header and length bytes, not only the payload.
                resp_length = total_length;
            } catch (SocketTimeoutException e) {
            	Log.d(TAG,"超时");
                resp_length = -VirtualReader.ERROR_TIMEOUT;
            } catch (IOException e) {
            	Log.d(TAG,"IO错误");
                resp_length = -VirtualReader.ERROR_AS_IO;
            }
        }
        return resp_length;
    }
    
    
    /**
     * Sends the whole cmd array.
     */
    public int ASChannel(byte[] cmd, byte[] resp) {
        return ASChannel(cmd, 0, cmd.length, resp);
    }
}
