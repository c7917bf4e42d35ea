package br.com.bb.autorizacao;

/**
 * Exceção capturada durante o processamento da autenticação do login.
 */
public class LoginException extends Exception {

	/**
	 * Keep this value fixed so serialized instances stay compatible between builds.
	 */
	private static final long serialVersionUID = 6360431428913061849L;

    /**
     * Construtor LoginException.
     */
    public LoginException() {
    }

    /**
     * Construtor LoginException.
     * @param mensagem
     * @param cause
     */
    public LoginException(String mensagem, Throwable cause) {
        super(mensagem, cause);
    }

    /**
     * Construtor LoginException.
     * @param mensagem
     */
    public LoginException(String mensagem) {
        super(mensagem);
    }

    /**
     * Construtor LoginException.
     * @param cause
     */
    public LoginException(Throwable cause) {
        super(cause);
    }
}
