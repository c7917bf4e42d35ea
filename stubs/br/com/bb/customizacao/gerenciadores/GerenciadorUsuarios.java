package br.com.bb.customizacao.gerenciadores;

import br.com.bb.customizacao.vos.UsuarioVO;

import java.util.Hashtable;
import java.util.Map;

/**
 * Substituto (stand-in) do gerenciador das autenticações da intranet,
 * indexadas pelo valor do cookie de autenticação.
 */
public class GerenciadorUsuarios {

	private static final GerenciadorUsuarios instancia = new GerenciadorUsuarios();

	private final Map autenticacoes = new Hashtable();

	public static GerenciadorUsuarios getInstancia() {
		return instancia;
	}

	public void adicionarAutenticacao(String cookie, UsuarioVO usuario) {
		autenticacoes.put(cookie, usuario);
	}

	public UsuarioVO obterUsuario(String cookie) {
		return cookie == null ? null : (UsuarioVO) autenticacoes.get(cookie);
	}

	public void removerAutenticacao(String cookie) {
		autenticacoes.remove(cookie);
	}
}
