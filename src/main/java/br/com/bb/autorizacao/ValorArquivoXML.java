/*
 * Holds a key, an attribute and a table of child values keyed by their own key, forming a tree of
 * values. It also registers bundled copies of known Struts and web-app DTDs with a Commons
 * Digester, so the digester resolves those identifiers from the classpath.
 */
package br.com.bb.autorizacao;

import java.net.URL;
import java.util.Hashtable;

import org.apache.commons.digester.Digester;

public class ValorArquivoXML {

	/**
	 * Flat array of pairs: each even index holds a public identifier and the next index holds its
	 * classpath resource.
	 */
	private static final String[] DTDs = {
        "-//Apache Software Foundation//DTD Struts Configuration 1.1//EN","/br/com/bb/recursos/struts-config_1_1.dtd",
        "-//Apache Software Foundation//DTD Struts Configuration 1.2//EN","/org/apache/struts/resources/struts-config_1_2.dtd",
        "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN", "/org/apache/struts/resources/web-app_2_2.dtd",
        "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN", "/org/apache/struts/resources/web-app_2_3.dtd"
    };

	private String chave;

	private String atributo;

	private Hashtable objetos = new Hashtable();

	public void addObjeto(ValorArquivoXML novoValor) {

		// A child with the same key replaces the earlier one; a null key makes Hashtable throw
		// NullPointerException.
		objetos.put(novoValor.getChave(), novoValor);
	}

	public String getAtributo() {

		return atributo;
	}

	public void setAtributo(String pAtributo) {

		atributo = pAtributo;
	}

	public String getChave() {

		return chave;
	}

	public void setChave(String pChave) {

		chave = pChave;
	}

	public Hashtable getObjetos() {

		return objetos;
	}

	public void setObjetos(Hashtable hashtable) {

		objetos = hashtable;
	}
    
    // registra cópias locais dos DTDs (pares identificador público / recurso)
    public static void registrarDTDs(Digester digester) {
        for (int i = 0; i < DTDs.length; i = i+2) { 
            URL url =  ValorArquivoXML.class.getResource(DTDs[i+1]); 
            // Pairs whose resource is not on the classpath are skipped, leaving that identifier
            // unregistered.
            if (url != null) 
                    digester.register(DTDs[i], url.toString()); 
        }
    }
	
}
