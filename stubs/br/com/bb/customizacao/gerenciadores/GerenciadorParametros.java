package br.com.bb.customizacao.gerenciadores;

import br.com.bb.customizacao.util.Configurador;
import br.com.bb.customizacao.util.CookieIBB;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Substituto (stand-in) do gerenciador de parâmetros do usuário: guarda o
 * endereço de retorno de cada usuário, pelo cookie de parâmetros.
 */
public class GerenciadorParametros {

	private static final GerenciadorParametros instancia = new GerenciadorParametros();

	private final Map urlsUsuarios = Collections.synchronizedMap(new HashMap());

	public static GerenciadorParametros getInstancia() {
		return instancia;
	}

	public static String verificaCookieParametro(HttpServletRequest request) {
		return CookieIBB.getCookieValue(Configurador.getInstancia().obterValorParametro("nomeCookieParamUsu"), request);
	}

	public void inserirURLUsuario(String cookie, String url) {
		urlsUsuarios.put(cookie, url);
	}
}
