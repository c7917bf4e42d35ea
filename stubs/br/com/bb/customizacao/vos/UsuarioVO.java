package br.com.bb.customizacao.vos;

/**
 * Substituto (stand-in) do VO do usuário do componente de customização:
 * as propriedades que o UserInfoParser e a autenticação da intranet preenchem.
 */
public class UsuarioVO {

	private String acessos;
	private String chave;
	private String codCargo;
	private String codDependencia;
	private String codDiretoria;
	private String codInstituicao;
	private String grupamento;
	private String id;
	private String nome;
	private String nomeReduzido;
	private String pilar;
	private String superEstadual;
	private String tipoDependencia;
	private String uf;

	public String getAcessos() {
		return acessos;
	}

	public void setAcessos(String pAcessos) {
		acessos = pAcessos;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String pChave) {
		chave = pChave;
	}

	public void setCodCargo(String pCodCargo) {
		codCargo = pCodCargo;
	}

	public void setCodDependencia(String pCodDependencia) {
		codDependencia = pCodDependencia;
	}

	public void setCodDiretoria(String pCodDiretoria) {
		codDiretoria = pCodDiretoria;
	}

	public void setCodInstituicao(String pCodInstituicao) {
		codInstituicao = pCodInstituicao;
	}

	public void setGrupamento(String pGrupamento) {
		grupamento = pGrupamento;
	}

	public void setId(String pId) {
		id = pId;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String pNome) {
		nome = pNome;
	}

	public void setNomeReduzido(String pNomeReduzido) {
		nomeReduzido = pNomeReduzido;
	}

	public void setPilar(String pPilar) {
		pilar = pPilar;
	}

	public void setSuperEstadual(String pSuperEstadual) {
		superEstadual = pSuperEstadual;
	}

	public void setTipoDependencia(String pTipoDependencia) {
		tipoDependencia = pTipoDependencia;
	}

	public void setUf(String pUf) {
		uf = pUf;
	}
}
