/*
 * Keeps a per-thread flag telling whether a reported event carried a missing-session error code.
 * reportar sets it for codes 405 to 410, isSemsessao reads it and reiniciaEstadoSessao clears it.
 * Nothing else resets it.
 */
package br.com.bb.autorizacao;

import br.com.bb.ftw.monitoracao.ControleMonitoracaoAbstrato;
import br.com.bb.ftw.monitoracao.FiltroMonitoracao;

import java.util.Map;

public class MonitorSessaoGTR extends ControleMonitoracaoAbstrato {
	private static ThreadLocal semSessao = new ThreadLocal();
	
	public  MonitorSessaoGTR(String nome, Map configuracao, String[] tiposEventos, FiltroMonitoracao[] filtroMonitoracao) {
		super(nome, configuracao, filtroMonitoracao);
		System.out.println("Contruido Monitor GTR");
	}
	
	/**
	 * Returns false when the current thread has never set the flag.
	 */
	public static boolean isSemsessao() {
		Object objeto = semSessao.get();
		if(objeto!=null) {
			return ((Boolean)objeto).booleanValue();		
		} else {
				return false;
		}
	}	
	
	public void reportar(Map config){		
		reportar(1, 8, config);		
	}
	
	public void reportar(int tipoEvento, int codEvento, Map config){
		String codigo = (String) config.get("codigoErro");
		if(codigo == null) return;
		// A non-numeric codigoErro throws NumberFormatException here.
		int codigoInt = Integer.parseInt(codigo);
		// códigos 405 a 410 indicam ausência de sessão
		if(codigoInt>=405 && codigoInt<=410) {
			semSessao.set(new Boolean(true));
		}

	}
	
	public boolean filtrar(Map config){
		return true;
	}
	
	public static void reiniciaEstadoSessao() {
		semSessao.set(new Boolean(false));
	}
}
