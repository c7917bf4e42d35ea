package br.com.bb.customizacao.util.debug;

/**
 * Substituto (stand-in) do depurador do componente de customização: imprime a mensagem.
 */
public class Debug {

	private static final Debug instancia = new Debug();

	public static Debug getInstancia() {
		return instancia;
	}

	public void printMsg(Object origem, String mensagem) {
		System.out.println((origem == null ? "" : origem.getClass().getName() + ": ") + mensagem);
	}
}
