package br.com.bb.ftw.sessao;

/**
 * Substituto (stand-in) da sessão GTR do FTW: guarda apenas os dados que
 * o filtro e o UserInfoParser usam.
 */
public class SessaoGTR {

	private String numero;
	private String nomeUsuario;
	private String identificacaoUsuario;
	private short numeroSequencial;
	private byte[] numeroCriptografia;
	private String senha;

	public void setNumero(String pNumero) {
		numero = pNumero;
	}

	public void setNomeUsuario(String pNomeUsuario) {
		nomeUsuario = pNomeUsuario;
	}

	public String getIdentificacaoUsuario() {
		return identificacaoUsuario;
	}

	public void setIdentificacaoUsuario(String pIdentificacaoUsuario) {
		identificacaoUsuario = pIdentificacaoUsuario;
	}

	public void setNumeroSequencial(short pNumeroSequencial) {
		numeroSequencial = pNumeroSequencial;
	}

	public void setNumeroCriptografia(byte[] pNumeroCriptografia) {
		numeroCriptografia = pNumeroCriptografia;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String pSenha) {
		senha = pSenha;
	}
}
