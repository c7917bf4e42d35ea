package br.com.bb.autorizacao;

import br.com.bb.transcom.gtr.SessaoGTR;

/**
 *	Define procedimentos p/ objetos que serão notificados de 
 *	atualização de dados da sessão.
 */
public interface ObservadorSessao {

	/**
	 * Atualiza informações obtidas através de uma sessão. Os 
	 * motivos para atualização podem ser:
	 * 	1. Usuário selecionou prefixo;
	 *  2. Uma nova criptografia foi obtida;
	 *  3. etc.
	 * 
	 * @param sessao
	 */	
	public void atualizar(SessaoGTR sessao);	
}
