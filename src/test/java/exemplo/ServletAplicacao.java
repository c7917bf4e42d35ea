package exemplo;

import br.com.bb.autorizacao.MonitorSessaoGTR;
import br.com.bb.customizacao.vos.UsuarioVO;
import br.com.bb.ftw.monitoracao.FiltroMonitoracao;
import br.com.bb.ftw.sessao.SessaoGTR;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet protegido da aplicação de exemplo: mostra o usuário e a sessão FTW
 * que o filtro pôs na sessão e reporta à monitoração o codigoErro do GTR.
 */
public class ServletAplicacao extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private MonitorSessaoGTR monitor;

	public void init() {
		// One monitor serves the whole servlet. The no-session state it sets is static, so every
		// monitor in the JVM shares it.
		monitor = new MonitorSessaoGTR("MonitorSessaoGTR", new HashMap(), new String[0], new FiltroMonitoracao[0]);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// o codigoErro que a chamada ao GTR respondeu
		Map config = new HashMap();
		// A missing parameter stores null, which the monitor treats as no error.
		config.put("codigoErro", request.getParameter("codigoErro"));
		monitor.reportar(config);
		response.setHeader("Cache-Control", "no-cache");

		// The filter stores the user under "funci" and the FTW session under "sessaoFtw".
		// getSession() creates a session when there is none.
		UsuarioVO usuario = (UsuarioVO) request.getSession().getAttribute("funci");
		SessaoGTR sessaoFtw = (SessaoGTR) request.getSession().getAttribute("sessaoFtw");
		response.setContentType("text/plain; charset=UTF-8");
		PrintWriter saida = response.getWriter();
		// Each line is printed only when its attribute is present. The tests look for these exact
		// texts in the body.
		if (usuario != null) {
			saida.println("nome: " + usuario.getNome());
			saida.println("chave: " + usuario.getChave());
			saida.println("acessos: " + usuario.getAcessos());
		}
		if (sessaoFtw != null) {
			saida.println("sessao FTW: " + sessaoFtw.getIdentificacaoUsuario());
			saida.println("senha FTW: " + sessaoFtw.getSenha());
		}
	}
}
