package br.com.bb.autorizacao;

/**
 * Atua como um super-interface
 */
public interface SSOSessionClient {	
}
