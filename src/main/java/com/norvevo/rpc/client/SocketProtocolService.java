/*
 * Sends a request message over TCP and reads back a length-prefixed reply. The request is raw
 * UTF-8 bytes ended by closing the output side. The reply is a 4-byte little-endian length
 * followed by that many UTF-8 bytes.
 */
package com.norvevo.rpc.client;

import com.norvevo.rpc.entity.InterfaceRegister;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.io.IOUtils;

/**
 * socket调用：写入请求报文后关闭输出，应答为4字节长度（低字节在前）加报文
 */
public class SocketProtocolService extends AbstractProtocolService {

	@Override
	protected String send(String xml) throws IOException {
		InterfaceRegister register = getRegister();
		Socket socket = new Socket();
		try {
			// The port is stored as text, so a non-numeric port fails here with
			// NumberFormatException; connecting may take at most 30 seconds.
			socket.connect(new InetSocketAddress(register.getAddress(), Integer.parseInt(register.getPort())), 30 * 1000);
			socket.setSoTimeout(60 * 1000);
			OutputStream os = socket.getOutputStream();
			os.write(xml.getBytes("UTF-8"));
			os.flush();
			// No length is written for the request, so half-closing the output is what tells the
			// peer that the message is complete.
			socket.shutdownOutput();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] len = new byte[4];
			in.readFully(len);
			// Little-endian: bytes 0x10 0x00 0x00 0x00 give 16. A fourth byte of 0x80 or more
			// yields a negative length, and the array allocation then throws.
			int dataLength = (len[0] & 0xff) | ((len[1] & 0xff) << 8) | ((len[2] & 0xff) << 16) | ((len[3] & 0xff) << 24);
			byte[] data = new byte[dataLength];
			// Blocks until all bytes have arrived; a stream that ends early throws EOFException,
			// and each wait is bounded by the 60 second timeout.
			in.readFully(data);
			return new String(data, "UTF-8");
		} finally {
			IOUtils.closeQuietly(socket);
		}
	}
}
