package br.com.bb.customizacao.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Substituto (stand-in) do configurador do componente de customização: lê os
 * parâmetros do arquivo de configuração /customizacao.properties que a
 * aplicação traz no classpath e guarda configurações por contexto.
 */
public class Configurador {

	private static final String ARQUIVO = "/customizacao.properties";
	private static Configurador instancia;

	private final Properties parametros = new Properties();
	private final Map contextos = new HashMap();

	private Configurador() {
		InputStream entrada = Configurador.class.getResourceAsStream(ARQUIVO);
		if (entrada == null) {
			throw new IllegalStateException("Arquivo de configuração não encontrado: " + ARQUIVO);
		}
		try {
			parametros.load(entrada);
			entrada.close();
		} catch (IOException e) {
			throw new IllegalStateException("Erro ao ler " + ARQUIVO, e);
		}
	}

	public static synchronized Configurador getInstancia() {
		if (instancia == null) {
			instancia = new Configurador();
		}
		return instancia;
	}

	public String obterValorParametro(String nome) {
		return parametros.getProperty(nome);
	}

	public synchronized void adicionarConfiguracaoContexto(String contexto, String nome, boolean valor) {
		Map configuracao = (Map) contextos.get(contexto);
		if (configuracao == null) {
			configuracao = new HashMap();
			contextos.put(contexto, configuracao);
		}
		configuracao.put(nome, Boolean.valueOf(valor));
	}

	public synchronized boolean obterConfiguracaoContexto(String contexto, String nome) {
		Map configuracao = (Map) contextos.get(contexto);
		return configuracao != null && Boolean.TRUE.equals(configuracao.get(nome));
	}
}
