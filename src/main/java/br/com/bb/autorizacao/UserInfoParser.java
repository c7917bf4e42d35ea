/*
 * Parses an SSO userinfo text into a map of user-detail attributes and a list of role codes, then
 * builds a UsuarioVO and a login session from them. The constructor parses both sections at once
 * and reads a key from the classpath resource /chaveIBB. getSessaoFTW uses that key with Encryptor
 * to decrypt the Base64 "pwd" attribute. The getters hand out the internal map and list
 * themselves.
 */
package br.com.bb.autorizacao;

import br.com.bb.customizacao.commons.gtr.SessaoGTRLogin;
import br.com.bb.customizacao.vos.UsuarioVO;
import br.com.bb.ftw.sessao.SessaoGTR;
import br.com.bb.ftw.utilitarios.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.crypto.CryptoException;

/**
 * Responsável pelo tratamento do userinfo obtido através do SSO.
 * Com base nesse texto é feita todas as conversões para VO's
 * utilizados pelo sistema.
 */
public class  UserInfoParser {

	private final String userInfo;
	/**
	 * Maps attribute name to value and is filled by montaUserDetails; a repeated name overwrites
	 * the earlier value.
	 */
	private final Map userDetailsAttributes = new HashMap();
	/**
	 * Role codes in text order, each being the four characters after "id=" on a role line.
	 */
	private final List roles = new ArrayList();
	/**
	 * First line of the /chaveIBB resource; if the resource is absent, building the
	 * InputStreamReader fails with NullPointerException.
	 */
	private String chaveCriptografica;
	

	/**
	 * Construtor
	 * 
	 * @param pUserInfo
	 * @throws IOException 
	 */
	public UserInfoParser(String pUserInfo) throws IOException {

		this.userInfo = pUserInfo;
		
		montaUserDetails();
		montaUserRoles();
		
		BufferedReader bf = new BufferedReader(new InputStreamReader(UserInfoParser.class.getResourceAsStream("/chaveIBB")));
		try {
			chaveCriptografica = bf.readLine();
			bf.close();
		} catch (IOException e) {
			throw new RuntimeException("Erro ao carregar chaves de criptografia",e);
		}
	}


	private void montaUserRoles() throws IOException {
		
		if(userInfo.indexOf("userdetails.role=")==-1) return; // usuário sem papéis
		// Takes the text from the first role line up to the first attribute name, so role lines
		// must come before the attribute lines.
		String tempUserInfo = userInfo.substring(userInfo.indexOf("userdetails.role="), userInfo.indexOf("userdetails.attribute.name="));	
	    BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(tempUserInfo.getBytes())));
	    String line = null;
	    String key = null;
	    while ((line = br.readLine()) != null) {
	         // Each role line needs "id=" followed by at least four characters, or split or
	         // substring throws; e.g. "x id=1234abc" gives "1234".
	         key = line.split("id=")[1].substring(0,4);
	         roles.add(key);
	      }
	    
	}
	
	
	private void montaUserDetails() throws IOException {
		
		// If no attribute name is present, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException, so the text must hold at least one attribute.
		String tempUserInfo = userInfo.substring(userInfo.indexOf("userdetails.attribute.name="));		
		
	    BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(tempUserInfo.getBytes())));
	    String line = null;
	    String key = null;
	    String newLine = null;
	    while ((line = br.readLine()) != null) {
	    	// Skipping value lines keeps the loop aligned on name lines; a name line containing
	    	// "value" is skipped too.
	    	if(line.indexOf("value")!=-1) continue; // pula a posicao
	    	key = line.split("name=")[1];

	    	// A read-ahead limit of the whole text length plus one ensures reset still works after
	    	// one lookahead readLine.
	    	br.mark(tempUserInfo.length() + 1);
	    	newLine = br.readLine();	    	
	    	if(newLine == null) break; // último atributo sem valor
	    	// E.g. "name=uid" then "value=abc" stores uid -> abc. A value line ending in '='
	    	// stores nothing and is consumed.
	    	if(newLine.indexOf('=')!=newLine.length()-1 && newLine.indexOf("name=")==-1) {
		    	userDetailsAttributes.put(key, newLine.split("value=")[1]);
		    } else if(newLine.indexOf("name=")!=-1) {
		    	// The lookahead line is the next attribute's name, so it is pushed back to be read
		    	// as a key.
		    	br.reset(); // atributo sem valor: a linha lida é o nome do próximo
		    }
	      }
	}
	
	/**
	 * Cria um UsuarioVO a partir do userDetails.
	 * @return UsuarioVO
	 */
	public UsuarioVO getUsuarioVO() {
		UsuarioVO usuarioVO = new UsuarioVO();
		String roleString = "";
		String tempRole = null;
		for(int i=0; i<roles.size(); i++) {
			tempRole = (String)roles.get(i);
			// Only four-character codes are concatenated; e.g. roles "ABCD" and "EFGH" give
			// "ABCDEFGH".
			if(tempRole.length()==4) {
				roleString = roleString + tempRole;
			}
		}
		
		usuarioVO.setAcessos(roleString);
		// Attributes missing from the map leave the corresponding fields null.
		usuarioVO.setChave((String)userDetailsAttributes.get("chavefuncionario"));
		usuarioVO.setCodCargo((String)userDetailsAttributes.get("codigocomissao"));
		usuarioVO.setCodDependencia((String)userDetailsAttributes.get("prefixodependencia"));
		usuarioVO.setCodDiretoria((String)userDetailsAttributes.get("prefixodiretoria"));
		usuarioVO.setCodInstituicao((String)userDetailsAttributes.get("codigoinstituicao"));
		usuarioVO.setGrupamento((String)userDetailsAttributes.get("grupamento"));
		usuarioVO.setId((String)userDetailsAttributes.get("uid"));
		usuarioVO.setNome((String)userDetailsAttributes.get("nomefuncionario"));
		usuarioVO.setNomeReduzido((String)userDetailsAttributes.get("givenname"));
		usuarioVO.setPilar((String)userDetailsAttributes.get("codigopilar"));
		usuarioVO.setSuperEstadual((String)userDetailsAttributes.get("prefixosuperestadual"));
		usuarioVO.setTipoDependencia((String)userDetailsAttributes.get("tipodependencia"));
		usuarioVO.setUf((String)userDetailsAttributes.get("nomeuf"));			
		
		return usuarioVO;
	}
	
	/**
	 * Cria uma SessaoGTR.
	 * @return SessaoGTR
	 * @throws CryptoException 
	 */	
	public SessaoGTR getSessaoFTW() throws CryptoException {

		SessaoGTRLogin sessaoGTR = new SessaoGTRLogin();		

		sessaoGTR.setNumero((String)userDetailsAttributes.get("idsessao"));
		sessaoGTR.setNomeUsuario((String)userDetailsAttributes.get("nomefuncionario"));
		sessaoGTR.setIdentificacaoUsuario((String)userDetailsAttributes.get("chavefuncionario"));
		sessaoGTR.setNumeroSequencial((short)0);
		sessaoGTR.setNumeroCriptografia(Base64.decode((String)userDetailsAttributes.get("chavecripto")));
		
		// The key bytes come from getBytes, so they depend on the platform default charset.
		Encryptor encrypt = new Encryptor(chaveCriptografica.getBytes());

		byte[] senhaCriptografada = Base64.decode((String)userDetailsAttributes.get("pwd"));
		// An empty decoded password yields "" without decrypting.
		String senhaDecriptografada = encrypt.decryptString(senhaCriptografada);

		sessaoGTR.setSenha(senhaDecriptografada);

		
		return sessaoGTR;
		
	}

	/**
	 * Retorna um Map com os atributos de UserDetails.
	 * @return Map UserDetails Attributes
	 */
	public Map getUserDetailsAttributes() {
		// Returns the live map, so changes made by callers affect later getUsuarioVO and
		// getSessaoFTW results.
		return userDetailsAttributes;
	}
	
	
	public List getRoles() {
		return roles;
	}

}
