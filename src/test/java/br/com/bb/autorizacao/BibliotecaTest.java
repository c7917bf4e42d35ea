/*
 * Checks three classes called directly, without a server: Encryptor against a reference cipher
 * built with javax.crypto, UserInfoParser on a hand-written user details text, and
 * MonitorSessaoGTR on a table of error codes. The same cifrar helper also encrypts the pwd
 * attribute with the key from /chaveIBB, so the parser test passes only if the parser decrypts
 * with that algorithm and key.
 */
package br.com.bb.autorizacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import br.com.bb.customizacao.vos.UsuarioVO;
import br.com.bb.ftw.monitoracao.FiltroMonitoracao;
import br.com.bb.ftw.sessao.SessaoGTR;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** Encryptor, UserInfoParser e MonitorSessaoGTR chamados como biblioteca. */
public class BibliotecaTest {

	/** Blowfish/CBC/PKCS5Padding com IV zero, como cifra o OpenSSO. */
	private static byte[] cifrar(String chave, String texto) throws Exception {
		Cipher cifra = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
		// The key bytes come from String.getBytes in the platform charset, and the IV is eight
		// zero bytes, one Blowfish block. PKCS5 padding always adds 1 to 8 bytes, so a 7-byte
		// input gives 8 bytes out and an 8-byte input gives 16.
		cifra.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(chave.getBytes(), "Blowfish"), new IvParameterSpec(new byte[8]));
		return cifra.doFinal(texto.getBytes());
	}

	@Test
	public void encryptorEquivaleABlowfishCBCComPadding() throws Exception {
		Encryptor encryptor = new Encryptor("chaveDeTeste");
		// 7 bytes e um bloco inteiro (8 bytes), que ganha um bloco só de padding
		String[] textos = { "segredo", "12345678" };
		for (int i = 0; i < textos.length; i++) {
			byte[] cifrado = encryptor.encryptString(textos[i]);
			// Both directions are checked: the bytes must match the reference, and decryptString
			// must give back the original text.
			assertArrayEquals(cifrar("chaveDeTeste", textos[i]), cifrado);
			assertEquals(textos[i], encryptor.decryptString(cifrado));
		}
	}

	@Test
	public void userInfoParserMontaUsuarioESessaoFTW() throws Exception {
		// Only the first line of the resource is used as the key. The pwd attribute below is
		// encrypted with it, so getSenha can only return segredo if the parser uses the same key.
		String chave = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/chaveIBB"))).readLine();
		String userInfo = "userdetails.token.id=AQIC5w\n"
				+ "userdetails.role=id=0001,ou=group,dc=corp,dc=example\n"
				+ "userdetails.role=id=AB12,ou=group,dc=corp,dc=example\n"
				+ "userdetails.attribute.name=nomefuncionario\nuserdetails.attribute.value=Maria Silva\n"
				+ "userdetails.attribute.name=givenname\nuserdetails.attribute.value=\n"
				+ "userdetails.attribute.name=codigopilar\n"
				+ "userdetails.attribute.name=chavefuncionario\nuserdetails.attribute.value=F1234567\n"
				+ "userdetails.attribute.name=idsessao\nuserdetails.attribute.value=42\n"
				+ "userdetails.attribute.name=chavecripto\nuserdetails.attribute.value=AQIDBAUGBwg=\n"
				+ "userdetails.attribute.name=pwd\nuserdetails.attribute.value="
				+ Base64.getEncoder().encodeToString(cifrar(chave, "segredo")) + "\n"
				+ "userdetails.attribute.name=nomeuf\n";
		UserInfoParser parser = new UserInfoParser(userInfo);

		// Each role line contributes just its id= value, in the order the lines appear.
		assertEquals(Arrays.asList(new String[] { "0001", "AB12" }), parser.getRoles());
		// atributo sem valor (linha de valor vazia, ausente ou no fim) fica de fora
		assertFalse(parser.getUserDetailsAttributes().containsKey("givenname"));
		assertFalse(parser.getUserDetailsAttributes().containsKey("codigopilar"));
		assertFalse(parser.getUserDetailsAttributes().containsKey("nomeuf"));
		UsuarioVO usuario = parser.getUsuarioVO();
		// Acessos is the roles joined in order with no separator: 0001 + AB12 = 0001AB12.
		assertEquals("0001AB12", usuario.getAcessos());
		assertEquals("Maria Silva", usuario.getNome());
		assertEquals("F1234567", usuario.getChave());
		SessaoGTR sessao = parser.getSessaoFTW();
		// The FTW session takes its user identification from chavefuncionario, and its password
		// from the decrypted pwd attribute.
		assertEquals("F1234567", sessao.getIdentificacaoUsuario());
		assertEquals("segredo", sessao.getSenha());
		// usuário sem papéis
		assertEquals("", new UserInfoParser("userdetails.token.id=AQIC5w\n"
				+ "userdetails.attribute.name=uid\nuserdetails.attribute.value=f1234567\n").getUsuarioVO().getAcessos());
	}

	@Test
	public void monitorSessaoGTRIndicaSemSessaoSoDe405A410() {
		MonitorSessaoGTR monitor = new MonitorSessaoGTR("monitor", new HashMap(), new String[0], new FiltroMonitoracao[0]);
		// Expected flags by position: only 405 and 410 set the flag, while null, 404 and 411 leave
		// it clear.
		String[] codigos = { null, "404", "405", "410", "411" };
		boolean[] semSessao = { false, false, true, true, false };
		for (int i = 0; i < codigos.length; i++) {
			// The flag is static and is read through the class, so without this reset a true from
			// one case would carry into the next.
			MonitorSessaoGTR.reiniciaEstadoSessao();
			Map config = new HashMap();
			config.put("codigoErro", codigos[i]);
			monitor.reportar(config);
			// The code is passed as the assertion message, so a failure shows which code
			// misbehaved.
			assertEquals(codigos[i], semSessao[i], MonitorSessaoGTR.isSemsessao());
		}
		// Leaves the static flag cleared for whatever runs next in the same JVM.
		MonitorSessaoGTR.reiniciaEstadoSessao();
	}
}
