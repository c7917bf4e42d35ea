package br.com.bb.autorizacao;

import br.com.bb.customizacao.vos.UsuarioVO;

/********************************************************
 * Define procedimentos p/ objetos que serão notificados
 * de alterações no usuário.
 *******************************************************/
public interface ObservadorUsuario {

	/**
	 * Atualiza informações do usuário através de um VO. 
	 * Os motivos para atualização podem ser:
	 * 	1. Alterações no cache;
	 *  2. Alterações no prefixo do usuário;
	 *  3. etc.
	 * @param usuarioVO 
	 */
	public void atualizar(UsuarioVO usuarioVO);	
}
