package br.com.bb.customizacao.commons.gtr;

import br.com.bb.ftw.sessao.SessaoGTR;

/**
 * Substituto (stand-in) da sessão GTR de login do componente de customização.
 */
public class SessaoGTRLogin extends SessaoGTR {
}
