/*
 * Stand-in for UniEAP's com.neusoft.unieap.misc.zip.Zip, written from its callers in this project
 * (seas.impl.unieap.UniEAPOrg): serializes an object and compresses it, and back.
 */
package com.neusoft.unieap.misc.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Zip {

	public static byte[] writeCompressObject(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
		out.writeObject(object);
		out.close();
		return bytes.toByteArray();
	}

	public static Object readCompressObject(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
