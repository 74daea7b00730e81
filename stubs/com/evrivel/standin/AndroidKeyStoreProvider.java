/*
 * Keys live only in a static in-memory map that install() empties, so they last for one run and
 * never persist across runs the way device keys do.
 */
package com.evrivel.standin;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's Android Keystore: a JCA provider named "AndroidKeyStore" that keeps
 * AES keys in memory, made from the KeyGenParameterSpec that androidx.security's MasterKeys hands
 * it. The host's part of a run installs it before the app starts.
 */
public final class AndroidKeyStoreProvider extends Provider
{
	static final Map<String, SecretKey> Keys = new HashMap<>();

	public AndroidKeyStoreProvider()
	{
		super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android Keystore");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", AesGenerator.class.getName());
	}

	/**
	 * Replaces a provider of that name left by another class loader, and starts with no keys.
	 */
	public static void install()
	{
		Provider installed = Security.getProvider("AndroidKeyStore");
		if (installed != null && installed.getClass() != AndroidKeyStoreProvider.class)
		{
			Security.removeProvider("AndroidKeyStore");
			installed = null;
		}
		if (installed == null)
		{
			Security.addProvider(new AndroidKeyStoreProvider());
		}
		Keys.clear();
	}

	public static final class AesGenerator extends KeyGeneratorSpi
	{
		private KeyGenParameterSpec Spec;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
		{
			Spec = (KeyGenParameterSpec) params;
		}

		@Override
		protected void engineInit(SecureRandom random)
		{
			throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
		}

		@Override
		protected void engineInit(int keySize, SecureRandom random)
		{
			throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
		}

		@Override
		protected SecretKey engineGenerateKey()
		{
			byte[] bytes = new byte[Spec.getKeySize() / 8];
			new SecureRandom().nextBytes(bytes);
			// Unlike the Android Keystore, whose keys cannot be extracted, this key is a
			// SecretKeySpec that gives back its raw bytes, and the spec's purposes and block modes
			// are not enforced.
			SecretKey key = new SecretKeySpec(bytes, "AES");
			Keys.put(Spec.getKeystoreAlias(), key);
			return key;
		}
	}

	public static final class Store extends KeyStoreSpi
	{
		@Override
		public Key engineGetKey(String alias, char[] password)
		{
			return Keys.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias)
		{
			return Keys.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias)
		{
			Keys.remove(alias);
		}

		@Override
		public void engineLoad(InputStream stream, char[] password)
		{
		}

		@Override
		public Enumeration<String> engineAliases()
		{
			return Collections.enumeration(Keys.keySet());
		}

		@Override
		public int engineSize()
		{
			return Keys.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias)
		{
			return Keys.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias)
		{
			return false;
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias)
		{
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias)
		{
			return null;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert)
		{
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias)
		{
			return null;
		}

		/**
		 * Importing a key is refused here, though the Android Keystore accepts imported keys.
		 */
		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineStore(OutputStream stream, char[] password)
		{
			throw new UnsupportedOperationException();
		}
	}
}
