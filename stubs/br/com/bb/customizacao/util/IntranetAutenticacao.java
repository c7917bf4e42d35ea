package br.com.bb.customizacao.util;

import br.com.bb.customizacao.gerenciadores.GerenciadorUsuarios;
import br.com.bb.customizacao.vos.UsuarioVO;
import br.com.bb.ftw.sessao.SessaoGTR;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Substituto (stand-in) da autenticação da intranet do componente de
 * customização: o usuário está autenticado quando o cookie nomeCookie da
 * requisição é uma autenticação que o GerenciadorUsuarios guarda.
 */
public class IntranetAutenticacao {

	public UsuarioVO usuarioVO;
	public br.com.bb.transcom.gtr.SessaoGTR sessaGTR;
	public SessaoGTR sessaoFTW;
	public String urlPaginaLogin;

	/** Autenticação com sessão GTR. */
	public boolean isAutenticadoGTR(HttpServletRequest request, HttpServletResponse response, String pagina, String restricao) {
		return isAutenticado(request, response, pagina, restricao);
	}

	/** Autenticação com sessão IBS. */
	public boolean isAutenticado(HttpServletRequest request, HttpServletResponse response, String pagina, String restricao) {
		Configurador conf = Configurador.getInstancia();
		usuarioVO = GerenciadorUsuarios.getInstancia().obterUsuario(CookieIBB.getCookieValue(conf.obterValorParametro("nomeCookie"), request));
		if (usuarioVO == null) {
			urlPaginaLogin = request.getContextPath() + conf.obterValorParametro("paginaLogin");
			return false;
		}
		sessaGTR = new br.com.bb.transcom.gtr.SessaoGTR(usuarioVO.getChave());
		sessaoFTW = new SessaoGTR();
		sessaoFTW.setIdentificacaoUsuario(usuarioVO.getChave());
		sessaoFTW.setNomeUsuario(usuarioVO.getNome());
		return true;
	}
}
