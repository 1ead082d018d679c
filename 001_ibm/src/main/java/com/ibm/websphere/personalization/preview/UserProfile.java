package com.ibm.websphere.personalization.preview;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * The user resource a preview runs as. It is kept serialized, so the preview session does not
 * hold classes of the web application; getUserInstance makes the resource again with the class
 * loader given by setInstanceClassLoader.
 */
public class UserProfile implements Serializable {

	private final byte[] userBytes;
	private transient ClassLoader instanceClassLoader;

	public UserProfile(Serializable user) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(user);
		out.close();
		userBytes = bytes.toByteArray();
	}

	public void setInstanceClassLoader(ClassLoader loader) {
		instanceClassLoader = loader;
	}

	/**
	 * @return a new copy of the user resource, or null if it cannot be read back
	 */
	public Object getUserInstance() {
		final ClassLoader loader = instanceClassLoader != null ? instanceClassLoader : UserProfile.class.getClassLoader();
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(userBytes)) {
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					return Class.forName(desc.getName(), false, loader);
				}
			};
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
