/*
 * Converts a Serializable object to a byte array with Java serialization and reads such an array
 * back. Any write or read failure becomes a null result instead of an exception.
 */
package se.welriro.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Turns objects into bytes for intent extras and back. */
public class ObjectUtils {

	/** @return the object's serialized bytes, or null when it can't be written */
	public static byte[] serialize(Serializable object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			return null;
		}
		// The array is taken only after try-with-resources has closed the object stream, so
		// everything it buffered has reached the byte stream.
		return bytes.toByteArray();
	}

	/** @return the object read from bytes written by serialize, or null when it can't be read */
	public static Object deserialize(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
