package br.com.bb.customizacao.servlets;

import br.com.bb.customizacao.gerenciadores.GerenciadorUsuarios;
import br.com.bb.customizacao.util.Configurador;
import br.com.bb.customizacao.vos.UsuarioVO;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Substituto (stand-in) da página de login da intranet: com os parâmetros
 * chave e nome autentica o usuário (GerenciadorUsuarios e cookie nomeCookie);
 * sem chave responde 401 com o texto de login.
 */
public class ServletAutenticador extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Configurador conf = Configurador.getInstancia();
		String chave = request.getParameter("chave");
		response.setContentType("text/plain; charset=UTF-8");
		if (chave == null || chave.trim().equals("")) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			boolean destaques = conf.obterConfiguracaoContexto(request.getContextPath(), "exibirDestaques");
			response.getWriter().println("Login da intranet: informe chave e nome. Destaques "
					+ (destaques ? "ativos" : "inativos") + ".");
			return;
		}
		UsuarioVO usuario = new UsuarioVO();
		usuario.setChave(chave.trim());
		usuario.setNome(request.getParameter("nome"));
		String valor = UUID.randomUUID().toString();
		GerenciadorUsuarios.getInstancia().adicionarAutenticacao(valor, usuario);
		Cookie cookie = new Cookie(conf.obterValorParametro("nomeCookie"), valor);
		cookie.setPath("/");
		response.addCookie(cookie);
		response.getWriter().println("Autenticado: " + usuario.getNome() + " (" + usuario.getChave() + ")");
	}
}
