package br.com.bb.customizacao.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Substituto (stand-in) do utilitário de cookies do componente de customização.
 */
public class CookieIBB {

	public static String getCookieValue(String nome, HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			if (cookies[i].getName().equals(nome)) {
				return cookies[i].getValue();
			}
		}
		return null;
	}

	/** Expira o cookie no navegador. */
	public static void remove(String nome, HttpServletResponse response, HttpServletRequest request) {
		Cookie cookie = new Cookie(nome, "");
		cookie.setPath("/");
		cookie.setMaxAge(0);
		response.addCookie(cookie);
	}
}
