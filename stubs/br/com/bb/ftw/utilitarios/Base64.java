package br.com.bb.ftw.utilitarios;

/**
 * Substituto (stand-in) do Base64 do FTW: repassa ao java.util.Base64.
 */
public class Base64 {

	public static byte[] decode(String texto) {
		return java.util.Base64.getDecoder().decode(texto);
	}
}
