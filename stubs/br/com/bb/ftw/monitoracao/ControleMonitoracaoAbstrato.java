package br.com.bb.ftw.monitoracao;

import java.util.Map;

/**
 * Substituto (stand-in) da base dos monitores da monitoração do FTW, que
 * reporta a cada monitor os eventos das chamadas ao GTR.
 */
public abstract class ControleMonitoracaoAbstrato {

	protected final String nome;
	protected final Map configuracao;
	protected final FiltroMonitoracao[] filtros;

	public ControleMonitoracaoAbstrato(String pNome, Map pConfiguracao, FiltroMonitoracao[] pFiltros) {
		nome = pNome;
		configuracao = pConfiguracao;
		filtros = pFiltros;
	}

	public abstract void reportar(Map config);

	public abstract void reportar(int tipoEvento, int codEvento, Map config);

	public abstract boolean filtrar(Map config);
}
