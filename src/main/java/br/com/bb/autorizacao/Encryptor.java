package br.com.bb.autorizacao;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.PaddedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class Encryptor {
	
	/**
	 * One cipher instance is shared by every call, which is why encrypt and decrypt are
	 * synchronized and re-init it each time. Blowfish works on 8-byte blocks, so with padding a
	 * 10-byte input encrypts to 16 bytes.
	 */
	private BufferedBlockCipher cipher = new PaddedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
	private KeyParameter key;        
	
	
	public Encryptor(byte[] chave) {
		this.key = new KeyParameter(chave);
	}	
	public Encryptor(String chave) {
		// The String key is turned into bytes with the platform default charset.
		this(chave.getBytes());
	}
	
	// runs the initialized cipher over the data and trims the result
	// to the number of bytes actually produced
	private byte[] callCipher(byte[] data) throws CryptoException{
	    // getOutputSize is only an upper bound. On decrypt, padding removal yields fewer bytes, so
	    // the result is trimmed below.
	    int        size = cipher.getOutputSize(data.length);
	    byte[]    result = new byte[size];
	    int olen = cipher.processBytes(data, 0, data.length, result, 0);
	    // doFinal writes the last block and adds or strips the padding.
	    olen += cipher.doFinal(result, olen);
	    
	    if (olen < size) {
		byte[] tmp = new byte[olen];
		System.arraycopy(result, 0, tmp, 0, olen);
		result = tmp;
	    }
	    return result;
	}
    
	/**
	 * Encrypt an array of bytes
	 * @param   data The data to encrypt.
	 * @return A byte array containing the encrypted data
	 */
	public synchronized byte[] encrypt(byte data[]) throws CryptoException{
	    // Null and empty input both return an empty array without touching the cipher.
	    if (!(data == null || data.length == 0)) {
		cipher.init(true, key);
		return callCipher(data);
	    } else {
		return new byte[0];
	    }
	}

	/**
	 * Encrypt a String
	 * @param   data The string to encrypt.
	 * @return A byte array containing the encrypted String
	 */
	public byte[] encryptString(String data) throws CryptoException {
	    if (!(data == null || data.length() == 0)) {
		return encrypt(data.getBytes());
	    } else {
		return new byte[0];
	    }
	}
    
	/**
	 * Decrypt an array of bytes
	 * @param   data The data to dencrypt.
	 * @return A byte array containing the dencrypted data
	 */
	public synchronized byte[] decrypt(byte data[]) throws CryptoException {
        if (!(data == null || data.length == 0)) {
    	cipher.init(false, key);
    	return callCipher(data);
        } else {
    	return new byte[0];
        }
        }
    
	/**
	 * Decrypt an array of bytes into a String
	 * @param   data The data to dencrypt.
	 * @return A String containing the dencrypted data
	 */
    public String decryptString(byte data[]) throws CryptoException {
	if (!(data == null || data.length == 0)) {
	    return new String(decrypt(data));
	} else {
	    return "";
	}
    }
}
