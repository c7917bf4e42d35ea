package br.com.bb.transcom.gtr;

/**
 * Substituto (stand-in) da sessão GTR do Transcom, entregue aos
 * observadores de sessão (ObservadorSessao).
 */
public class SessaoGTR {

	private final String identificacaoUsuario;

	public SessaoGTR(String pIdentificacaoUsuario) {
		identificacaoUsuario = pIdentificacaoUsuario;
	}

	public String toString() {
		return "SessaoGTR Transcom de " + identificacaoUsuario;
	}
}
