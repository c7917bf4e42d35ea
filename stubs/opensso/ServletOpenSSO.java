/*
 * Emulates OpenSSO endpoints by path info: /login stores the request parameters under a new random
 * token and sets the iPlanetDirectoryPro cookie, /identity/attributes prints the roles and
 * attributes stored for that cookie's token or sends 401, and /identity/logout drops the token. A
 * pwd parameter is stored Blowfish-encrypted with the /chaveIBB key.
 */
package opensso;

import br.com.bb.customizacao.util.CookieIBB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Substituto (stand-in) do servidor OpenSSO, mapeado em /sso/*:
 * login (cria o token e os cookies iPlanetDirectoryPro e amlbcookie),
 * identity/attributes (papéis e atributos do token) e identity/logout.
 */
public class ServletOpenSSO extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** token -> { Map de atributos, List de papéis } */
	private static final Map tokens = new ConcurrentHashMap();

	/** A linha de /chaveIBB, a chave compartilhada com o filtro. */
	private String chave;

	public void init() throws ServletException {
		try {
			BufferedReader leitor = new BufferedReader(new InputStreamReader(ServletOpenSSO.class.getResourceAsStream("/chaveIBB")));
			chave = leitor.readLine();
			leitor.close();
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String acao = request.getPathInfo();
		response.setContentType("text/plain; charset=UTF-8");
		if ("/login".equals(acao)) {
			login(request, response);
			return;
		}
		String token = CookieIBB.getCookieValue("iPlanetDirectoryPro", request);
		if (token != null) token = token.replace("\"", "");
		Object[] sessao = token == null ? null : (Object[]) tokens.get(token);
		if ("/identity/logout".equals(acao)) {
			if (token != null) tokens.remove(token);
			response.getWriter().println("logout");
		} else if ("/identity/attributes".equals(acao) && sessao != null) {
			PrintWriter saida = response.getWriter();
			saida.println("userdetails.token.id=" + token);
			for (Iterator i = ((List) sessao[1]).iterator(); i.hasNext();) {
				saida.println("userdetails.role=id=" + i.next() + ",ou=group,dc=corp,dc=example");
			}
			for (Iterator i = ((Map) sessao[0]).entrySet().iterator(); i.hasNext();) {
				Map.Entry atributo = (Map.Entry) i.next();
				saida.println("userdetails.attribute.name=" + atributo.getKey());
				saida.println("userdetails.attribute.value=" + atributo.getValue());
			}
		} else if ("/identity/attributes".equals(acao)) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "token invalido");
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * No credentials are checked here, so every login succeeds, unlike OpenSSO, which
	 * authenticates the user before it issues a session token.
	 */
	private void login(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map atributos = new LinkedHashMap();
		List papeis = new ArrayList();
		for (Iterator i = request.getParameterMap().entrySet().iterator(); i.hasNext();) {
			Map.Entry parametro = (Map.Entry) i.next();
			String[] valores = (String[]) parametro.getValue();
			if ("role".equals(parametro.getKey())) {
				for (int j = 0; j < valores.length; j++) papeis.add(valores[j]);
			} else if ("pwd".equals(parametro.getKey())) {
				atributos.put("pwd", cifrar(valores[0]));
			} else {
				atributos.put(parametro.getKey(), valores[0]);
			}
		}
		if (!atributos.containsKey("idsessao")) atributos.put("idsessao", UUID.randomUUID().toString());
		if (!atributos.containsKey("chavecripto")) {
			byte[] chave = new byte[8];
			new SecureRandom().nextBytes(chave);
			atributos.put("chavecripto", Base64.getEncoder().encodeToString(chave));
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, new Object[] { atributos, papeis });
		adicionarCookie(response, "iPlanetDirectoryPro", token);
		adicionarCookie(response, "amlbcookie", "01");
		response.getWriter().println(token);
	}

	private static void adicionarCookie(HttpServletResponse response, String nome, String valor) {
		Cookie cookie = new Cookie(nome, valor);
		cookie.setPath("/");
		response.addCookie(cookie);
	}

	/** Blowfish/CBC/PKCS5Padding com IV zero e a chave de /chaveIBB, em Base64. */
	private String cifrar(String senha) throws ServletException {
		try {
			Cipher cifra = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
			cifra.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(chave.getBytes(), "Blowfish"), new IvParameterSpec(new byte[8]));
			return Base64.getEncoder().encodeToString(cifra.doFinal(senha.getBytes()));
		} catch (GeneralSecurityException e) {
			throw new ServletException(e);
		}
	}
}
