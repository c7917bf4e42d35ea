package br.com.bb.ftw.monitoracao;

import java.util.Map;

/**
 * Substituto (stand-in) da base dos monitores da monitoração do FTW, que
 * reporta a cada monitor os eventos das chamadas ao GTR.
 */
public abstract class ControleMonitoracaoAbstrato {

	public ControleMonitoracaoAbstrato(String pNome, Map pConfiguracao, FiltroMonitoracao[] pFiltros) {
	}

	public abstract void reportar(Map config);

	public abstract void reportar(int tipoEvento, int codEvento, Map config);

	public abstract boolean filtrar(Map config);
}
