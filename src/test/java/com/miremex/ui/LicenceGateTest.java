/*
 * Calls each source the licence gate can read a licence from, and each throws an exception. The
 * trailing comments name the mode that uses each source. The signature and content blocks go
 * through a session built for the default mode: writing them and reading their bytes or content
 * both throw. The last check turns a LongArrayText into a class name and expects
 * ClassNotFoundException.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.internal.application.licenseserver.LicenseServerClient;

import org.junit.jupiter.api.Test;

/** Every way of the licence gate refuses by an exception, so the gate asks the user (LicenceDialogTest). */
class LicenceGateTest {
	@Test
	void everyWayOfTheGateRefusesByAnException() {
		assertThrows(Exception.class, () -> LicenseConstants.instance().getLicenseContent()); // modes 1 and 4
		assertThrows(Exception.class, () -> LicenseServerClient.getInstance().getLicense()); // mode 3
		assertThrows(Exception.class, KeyProvider::getPublicKey);
		SecureSession session = new SecureSession(SecurityContext.forMode(SecureSession.DEFAULT_MODE)); // mode 2
		// Both blocks are initialised with the same LicenseConstants.KEY before the session is
		// asked to write them.
		SignatureBlock signature = new SignatureBlock(new byte[40]);
		signature.init(LicenseConstants.KEY);
		assertThrows(Exception.class, () -> session.write(signature));
		assertThrows(Exception.class, signature::getBytes);
		EncryptedBlock content = new EncryptedBlock(false);
		content.init(LicenseConstants.KEY);
		assertThrows(Exception.class, () -> session.write(content));
		assertThrows(Exception.class, content::getContent);
		// the gate's "exit" choice names its class by a hidden text, which resolves to no class
		assertThrows(ClassNotFoundException.class, () -> Class.forName(new LongArrayText(
				new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString()));
	}
}
