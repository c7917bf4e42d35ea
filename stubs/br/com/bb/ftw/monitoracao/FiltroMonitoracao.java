package br.com.bb.ftw.monitoracao;

/**
 * Substituto (stand-in) do filtro de monitoração do FTW.
 */
public interface FiltroMonitoracao {
}
