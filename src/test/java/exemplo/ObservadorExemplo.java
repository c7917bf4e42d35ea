package exemplo;

import br.com.bb.autorizacao.ObservadorSessao;
import br.com.bb.autorizacao.ObservadorUsuario;
import br.com.bb.customizacao.vos.UsuarioVO;
import br.com.bb.transcom.gtr.SessaoGTR;

import java.util.logging.Logger;

/**
 * Observador da aplicação de exemplo: registra no log o que o filtro lhe entrega.
 */
public class ObservadorExemplo implements ObservadorUsuario, ObservadorSessao {

	private static final Logger LOG = Logger.getLogger(ObservadorExemplo.class.getName());

	public void atualizar(UsuarioVO usuarioVO) {
		// FiltroSegurancaTest compares both messages word for word, including the text
		// SessaoGTR.toString produces.
		LOG.info("UsuarioVO recebido: " + usuarioVO.getNome() + " (" + usuarioVO.getChave() + ")");
	}

	public void atualizar(SessaoGTR sessao) {
		LOG.info("SessaoGTR recebida: " + sessao);
	}
}
