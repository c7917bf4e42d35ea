package br.com.bb.autorizacao;

import br.com.bb.customizacao.gerenciadores.GerenciadorParametros;
import br.com.bb.customizacao.gerenciadores.GerenciadorUsuarios;
import br.com.bb.customizacao.util.Configurador;
import br.com.bb.customizacao.util.CookieIBB;
import br.com.bb.customizacao.util.IntranetAutenticacao;
import br.com.bb.customizacao.util.debug.Debug;
import br.com.bb.customizacao.vos.UsuarioVO;
import br.com.bb.ftw.sessao.SessaoGTR;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpUtils;

import org.apache.commons.digester.Digester;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.bouncycastle.crypto.CryptoException;

/** 
 * Filtro que garante que o usuário tenha efetuado a autenticação para acesso aos recursos que não possuem acesso livre.
 * <p>
 * Parâmetros de inicialização (init parameters): <br>  
 * <ul>
 *	 <li> usuario (nome que será usado para o atributo do objeto do tipo UsuarioVO na sessão Ex: \"usuario\", then <br>  
 *	 session.getAttribute(\"usuario\") - default == \"funci\")
 *   <li> transcom (nome que será usado para o atributo do objeto do tipo SessaoGTR na sessão Ex: \"transcom\", then <br>
 *   session.getAttribute(\"transcom\") - default == \"sessaoTranscom\");
 *   <li> ftw (nome que será usado para o atributo do objeto do tipo SessaoFTW na sessão Ex: \"ftw\", then <br>
 *   session.getAttribute(\"ftw\") - default == \"sessaoFtw\");
 *   <li> acesso-livre (Endereços que são de acesso livre, separador ','; default == null) 
 *   <li> exibirDestaques (exibe destaques na página de login, 'sim' ou 'nao'; default == false) 
 * </ul> 
 */ 
public class FiltroSeguranca implements Filter {
  private static final Logger LOG =
    Logger.getLogger("FiltroSeguranca.class");

  private static final String RAIZ_CONTEXTO = "/";
  private static final String DEPLOYMENT_DESCRIPTOR = RAIZ_CONTEXTO + "WEB-INF/web.xml";
  /**
   * Attribute name for the user VO in session and request; the "usuario" init parameter replaces
   * it.
   */
  public String usuario = "funci";
  private String nomeSessaoTranscom = "sessaoTranscom";
  private String nomeSessaoFtw = "sessaoFtw";
  private ServletContext contexto;
  private Collection acessoLivre;
  private Collection origemLivre;
  private boolean autenticarOrigemProprioHost = true;
  private Collection mapeamentos;
  private List observadoresUsuario;
  private List observadoresSessaoGTR;
  private PatternCompiler compiler;
  private String restricaoComponenteCustomizacao;
  // por padrão a aplicação utiliza sessão do transcom
  private boolean usaSessaoGTR;
  private boolean destaquesAtivos = false;
  private String urlSSO ;

  /** 
   * @see javax.servlet.Filter#init(javax.servlet.FilterConfig) 
   */
  public void init(FilterConfig config) throws ServletException {
	  try {
		  // Sets the shared logger to log everything on each init.
		  LOG.setLevel(Level.ALL);
		  
      contexto = config.getServletContext();
      configurarServletMappings();
      urlSSO = config.getInitParameter("urlUserAtrib");
      if(urlSSO == null)urlSSO = "http://sso.intranet.corp.example/sso/"; 
      this.configurarDestaques(config.getInitParameter("exibirDestaques"));
      this.configurarUsuarioVO(config.getInitParameter("usuario"));
      this.configurarSessaoTranscom(config.getInitParameter("transcom"));
      this.configurarSessaoFtw(config.getInitParameter("ftw"));
      this.configurarAcessoLivre(config.getInitParameter("acesso-livre"));
      this.configurarAutenticarOrigemProprioHost(config.getInitParameter("autenticarOrigemProprioHost"));
      this.configurarOrigemLivre(config.getInitParameter("origem-livre"));
      this.configurarObservadores(config.getInitParameter("observadores"));
      this.configurarComponenteCustomizacao(config.getInitParameter("restricao"),
        config.getInitParameter("usaSessaoGTR"));
    } catch (ServletException e) {
      LOG.log(Level.SEVERE, "", e);
      throw e;
    }
  }
 
 
  private void configurarDestaques(String destaques){
    if (destaques != null) {
      String destaquesAtivos = destaques.trim();
      if (destaquesAtivos.equalsIgnoreCase("sim")){
        this.setDestaquesAtivos(true);
      }else if(destaquesAtivos.equalsIgnoreCase("nao")){
        this.setDestaquesAtivos(false);
      }else{
        // An invalid value is only reported, and destaquesAtivos keeps its previous value, false
        // by default.
        Debug.getInstancia().printMsg(null, "  O valor informado para a propriedade exibirDestaques é inválido. Favor informar 'sim' ou 'nao'.");
      }
    }  
  }
  
  
  private void configurarComponenteCustomizacao(String valorRestricao, String valorEscolhaSessao) { // verifica o parametro que indica o tipo de restricao utilizada pela aplicacao
    // se nao foi informada nada no parametro 'restricao', o default eh restricao tipo media
    if(valorRestricao == null || valorRestricao.trim().equals("")){
      this.restricaoComponenteCustomizacao = "media";
    }
    else if (!valorRestricao.trim().equalsIgnoreCase("alta") && 
             !valorRestricao.trim().equalsIgnoreCase("media") && 
             !valorRestricao.trim().equalsIgnoreCase("baixa"))
    {
        restricaoComponenteCustomizacao = "media"; //restricao padrao,caso o usuario informe um nome de restricao inválido.
    }
    else {
      // A valid value is stored as given, untrimmed and in its original case, so " Alta " stays "
      // Alta ". Blank or unknown values become "media".
      this.restricaoComponenteCustomizacao = valorRestricao;
    }
    // verifica o parametro que indica qual a sessao utilizada pela aplicacao (GTR ou IBS)
    // se nao foi informada nada, o default é a sessão GTR
    if(valorEscolhaSessao == null || valorEscolhaSessao.trim().equals("")){ // quando nao foi informado nada no parametro 'usaSessaoGTR'
        usaSessaoGTR = true;  //default,caso o usuario nao informe nada ao parametro usaSessaoGTR
    }else if (valorEscolhaSessao.trim().equalsIgnoreCase("sim") || valorEscolhaSessao.trim().equalsIgnoreCase("nao")){
        // Only "sim" or "nao", in any case, is honoured; blank or other values keep the GTR
        // session.
        usaSessaoGTR = valorEscolhaSessao.trim().equalsIgnoreCase("sim");
    }else{
        usaSessaoGTR = true;  //default,caso o usuario informe nome de sessao inválido
    }
  }
    
  private void configurarObservadores(String observadores) throws ServletException {
    if (observadores != null && !"".equals(observadores.trim())) {
      // Both lists stay null when the parameter is blank; notificarObservadores checks for that.
      observadoresUsuario = new ArrayList();
      observadoresSessaoGTR = new ArrayList();
      for (StringTokenizer tok = new StringTokenizer(observadores, ",");
        tok.hasMoreTokens();
        ) {
        String observador = tok.nextToken().trim();
        try {
          // Each class needs an accessible no-argument constructor, and any load or creation
          // failure aborts init.
          Object o =
            Class.forName(observador).newInstance();
          // getInterfaces lists only interfaces declared directly on the class, not those
          // inherited from superclasses or superinterfaces. An object implementing both is added
          // to both lists; one implementing neither is created and dropped.
          Class[] interfaces = o.getClass().getInterfaces();
          for (int i = 0; i < interfaces.length; i++) {
            if (interfaces[i].equals(ObservadorUsuario.class)) {
              observadoresUsuario.add(o);
            }
            if (interfaces[i].equals(ObservadorSessao.class)) {
                  observadoresSessaoGTR.add(o);
            }
          }
        } catch (ClassNotFoundException e) {
          throw new ServletException(e);
        } catch (InstantiationException e) {
          throw new ServletException(e);
        } catch (IllegalAccessException e) {
          throw new ServletException(e);
        } 
      }
    }
  }
  
  /**
   * Este método é responsável por chamar os processos de autenticação e logout no servidor. Cada url(link)
   * requisitada pelo browser do cliente, terá que necessariamente passar por esse método.
   * 
   * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
    throws ServletException {
	  
    HttpServletRequest requisicao = (HttpServletRequest) request;
    HttpServletResponse resposta = (HttpServletResponse) response;
    LoginAjaxResponse respostaAjax = new LoginAjaxResponse(resposta, requisicao);
    boolean redirecionado = true; // só segue a cadeia quando a autenticação termina sem erro
    try {
      // true means the SSO data is already in the session and the chain may run. false or a
      // LoginException falls back to the intranet login, and its result decides whether the chain
      // runs.
      if(!carregaDadosSSO(requisicao)){      			
    	  redirecionado = executaLoginIntranet(chain, requisicao, resposta);
      } else {
    	  redirecionado = false;
      }

    } catch(LoginException e){
    	redirecionado = executaLoginIntranet(chain, requisicao, resposta);
    } finally {
		try {
			if (!redirecionado) {
				// The wrapper lets LoginAjaxResponse check the GTR session on every header the
				// chain sets.
				chain.doFilter(requisicao, respostaAjax);
			}
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "", e);
			throw new ServletException(e);
		} catch (ServletException e) {
			// Trata o problema de sessão invalidada e request dispatcher
			if (e.getMessage() != null && e.getMessage().endsWith("could not be restored.")) {
				try {
					resposta.addHeader("Location", requisicao.getContextPath());
					resposta
							.sendError(HttpServletResponse.SC_MOVED_TEMPORARILY);
				} catch (IOException ee) {
					LOG.log(Level.SEVERE, "", ee);
				}
			} else {
				throw e;
			}
		} finally { // a limpeza do estado da sessão é feita mesmo quando há exceção
			// When the GTR session is gone the order is: reset the monitor state, end the OpenSSO
			// session, then the local logout, which invalidates the HTTP session. An OpenSSO
			// logout failure is only logged, so the local logout still runs.
			if (MonitorSessaoGTR.isSemsessao()) {
			  MonitorSessaoGTR.reiniciaEstadoSessao();
			  try {
				  	finalizaSessaoSSO(resposta, requisicao);
				} catch (Exception e1) {
					LOG.log(Level.SEVERE, "Pilha de erro que será tratado, imprimindo apenas para registro (significa que falhou o logouto do OPenSSO)",e1);					
				}
			  	executaLogoutCustomizacao(requisicao, resposta, null);
			}
			
		}		
    }
    
  }
  
  
    /**
     * Este método executa o procedimento de logout do OpenSSO (IDP).
     * 
     * @param response
     * @param request
     * @throws LoginException
     * @throws HttpException
     * @throws IOException
     */
	private void finalizaSessaoSSO(HttpServletResponse response,
			HttpServletRequest request) throws LoginException, HttpException,
			IOException {

		Cookie cookieIPlanet = null;
		Cookie cookieAml = null;
		Cookie[] cookies = request.getCookies();
		
		// Any exception from this method is logged by doFilter, and the local logout still runs.
		if (cookies == null || cookies.length == 0 || cookies[0] ==null) {
			throw new LoginException("Sem sessão com o OpenSSO");
		} else {
			
			for (int i = 0; i < cookies.length; i++) {
				if ("iPlanetDirectoryPro".equals(cookies[i].getName())) {
					cookieIPlanet = cookies[i];
					if (cookieIPlanet != null && cookieAml != null)
						break;
				}
				if ("amlbcookie".equals(cookies[i].getName())) {
					cookieAml = cookies[i];
					if (cookieIPlanet != null && cookieAml != null)
						break;
				}
			}

			executaLogout(urlSSO, cookieIPlanet, cookieAml);			
			
			// sobrescreve o cookie do OpenSSO com um valor vazio
			Cookie novoCookie = new Cookie("iPlanetDirectoryPro", "");			
			novoCookie.setDomain("corp.example");
			novoCookie.setPath("/");
			response.addCookie(novoCookie);

		}

	}
	
    /**
     * Este método executa o procedimento de login do usuário, validando suas credenciais e 
     * preparando o ambiente com suas informações para o decorrer da sessão.
     * 
     * @param chain
     * @param request
     * @param response
     * @return <code>true</code> se a resposta foi redirecionada para a página de login
     * @throws ServletException
     */
	private boolean executaLoginIntranet(FilterChain chain,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		
		boolean redirecionado;
		IntranetAutenticacao autenticacao;		
		
		try {
			String caminho = request.getServletPath();
			// Bypass order: free paths matched on the servlet path alone, then customization
			// resources on servlet path plus path info, then free origins. The first match skips
			// authentication.
			if (isRecursoLivre(caminho)) {// pula a decisao de redirect
				redirecionado = false;
			} else if (isRecursoCustomizacao(request)) {// pula a decisao de
														// redirect
				redirecionado = false;
			} else if (isOrigemLivre(request.getRemoteAddr())) {// pula a decisao de redirect
				redirecionado = false;
			} else {
				autenticacao = new IntranetAutenticacao();
				boolean autenticado;
				if (usaSessaoGTR) {
					autenticado = autenticacao.isAutenticadoGTR(request, response, null, restricaoComponenteCustomizacao);
				} else {
					autenticado = autenticacao.isAutenticado(request, response,	null, restricaoComponenteCustomizacao);
				}
				if (autenticado) {
					// Observers run before the attributes are stored. If one throws, the wrapped
					// ServletException leaves the session without the new user data.
					notificarObservadores(autenticacao);
					// Each value goes into both the session and the request under the configured
					// names.
					request.getSession().setAttribute(usuario,autenticacao.usuarioVO);
					request.setAttribute(usuario, autenticacao.usuarioVO);
					request.getSession().setAttribute(nomeSessaoTranscom, autenticacao.sessaGTR);
					request.setAttribute(nomeSessaoTranscom, autenticacao.sessaGTR);
					request.getSession().setAttribute(nomeSessaoFtw, autenticacao.sessaoFTW);
					request.setAttribute(nomeSessaoFtw, autenticacao.sessaoFTW);
					redirecionado = false;// pula a decisao de redirect
				} else {
					Configurador conf = Configurador.getInstancia();
					// The setting is registered under the context path just before redirecting to
					// the login page.
					conf.adicionarConfiguracaoContexto(request.getContextPath(),"exibirDestaques", isDestaquesAtivos());
					response.sendRedirect(autenticacao.urlPaginaLogin);
					redirecionado = true;
				}
			}
		}  catch (IOException ioe) {
			LOG.log(Level.SEVERE, "", ioe);
			throw new ServletException(ioe);
		} catch(Exception e1 ){
			LOG.log(Level.SEVERE, "", e1);
			throw new ServletException(e1);
		}
		return redirecionado;
	}

	/**
	 * VALIDA: Obtem dados da sessão e se for uma sessão válida passa os dados 
	 * de autenticação para a instância corrente.
	 * 
	 * @param request
	 * @throws LoginException 
	 */
	private boolean carregaDadosSSO(HttpServletRequest request) throws LoginException{				
		
		Object sessaoFTW = request.getSession().getAttribute(nomeSessaoFtw);						
		if (sessaoFTW == null) {
			
            Cookie cookieIPlanet = null;
            Cookie cookieAml = null;
    		Cookie[] cookies = request.getCookies();
    		
    		if (cookies == null || cookies.length == 0 || cookies[0] ==null) {
    			throw new LoginException("Sem sessão com o OpenSSO");
    		} else {
    			
    			// If a name repeats, a later cookie replaces an earlier one until both are found;
    			// the loop stops at that point.
    			for (int i = 0; i < cookies.length; i++) {
    				if ("iPlanetDirectoryPro".equals(cookies[i].getName())) {
    					cookieIPlanet = cookies[i];
    					if (cookieIPlanet != null && cookieAml != null)
    						break;
    				}
    				if ("amlbcookie".equals(cookies[i].getName())) {
    					cookieAml = cookies[i];
    					if (cookieIPlanet != null && cookieAml != null)
    						break;
    				}
    			}

    			
    			// Both cookies are required, since carregaViaHttpClient puts both values in the
    			// Cookie header.
    			if(cookieIPlanet == null || cookieAml == null) throw new LoginException("Sem sessão com o OpenSSO");
    			
    			UserInfoParser uip = null;
    			
				try {
					uip = carregaViaHttpClient(urlSSO, cookieIPlanet, cookieAml);
				} catch (HttpException e) {
					System.err.println("Não foi possível carregar dados do OpenSSO via HttpClient Apache");
					e.printStackTrace();
					throw new LoginException("Não foi possível carregar dados do OpenSSO via HttpClient Apache");
				} catch (IOException e) {
					System.err.println("Não foi possível carregar dados do OpenSSO via HttpClient Apache");
					e.printStackTrace();
					throw new LoginException("Não foi possível carregar dados do OpenSSO via HttpClient Apache");
				}
    			
				// The user VO is stored before the FTW session is derived. A CryptoException
				// therefore leaves the VO in the session without the FTW attribute, and the next
				// request runs the SSO load again.
				request.getSession().setAttribute(usuario,
						uip.getUsuarioVO());

				try {
					request.getSession().setAttribute(nomeSessaoFtw, uip.getSessaoFTW());
				} catch (CryptoException e) {
					e.printStackTrace();
					System.err.println("Nao foi possível obter sessao FTW, nao foi possivel decriptar senha do usuario");
					throw new LoginException("Nao foi possível obter sessao FTW, nao foi possivel decriptar senha do usuario");
				}
												
				return true;
    		}
    		
		} else {			
			
			// Whatever is stored under nomeSessaoFtw must be a SessaoGTR here, both the
			// uip.getSessaoFTW() value stored below and the autenticacao.sessaoFTW stored by
			// executaLoginIntranet.
			SessaoGTR sessaoGTR = (SessaoGTR)sessaoFTW;
			
			if(sessaoGTR.getIdentificacaoUsuario() == null){ // sessão sem usuário identificado é descartada
				request.getSession().invalidate();
				// After invalidate, getSession creates a fresh session without the FTW attribute,
				// so this call always takes the first branch and recurses at most once.
				return carregaDadosSSO(request); // nova autenticação, numa sessão nova
			}
			
			if(MonitorSessaoGTR.isSemsessao()) throw new LoginException("Não existe sessão ativa com o GTR!");
			
		} 
		
		// An existing FTW session counts as SSO-loaded only while the iPlanetDirectoryPro cookie
		// is still sent; amlbcookie is not required on this path. Returning false sends doFilter
		// to executaLoginIntranet.
		Cookie[] cookies = request.getCookies();
		
		if (cookies == null || cookies.length == 0 || cookies[0] == null) {
			return false;
		} else {
			for (int i = 0; i < cookies.length; i++) {
				if ("iPlanetDirectoryPro".equals(cookies[i].getName())) return true;
			}
		}
		
		return false;	
	}
	
	/**
	 * Obtém os atributos do usuário no OpenSSO.
	 * 
	 * @param urlSSO endereço base do OpenSSO
	 * @param iPlanetDirectoryPro cookie de sessão do OpenSSO
	 * @param amlbcookie cookie de balanceamento do OpenSSO
	 * @throws HttpException
	 * @throws IOException
	 */
	private UserInfoParser carregaViaHttpClient(String urlSSO, Cookie iPlanetDirectoryPro, Cookie amlbcookie)
			throws HttpException, IOException {
		HttpClient client = new HttpClient();

		// urlSSO must end with '/', because the path is appended directly: a base ending in
		// "/sso/" gives "/sso/identity/attributes".
		GetMethod method = new GetMethod( new StringBuffer().append(urlSSO).append("identity/attributes").toString());

		// o cabeçalho Cookie é montado manualmente, por isso a política de cookies é ignorada
		method.getParams().setCookiePolicy(CookiePolicy.IGNORE_COOKIES);

		// The header is written by hand because the policy above turns off HttpClient's own cookie
		// handling. The session token is sent quoted and amlbcookie unquoted.
		method.setRequestHeader(
				"Cookie",
				new StringBuffer()
						.append("iPlanetDirectoryPro=\"")
						.append(iPlanetDirectoryPro.getValue())
						.append("\"; amlbcookie=")
						.append(amlbcookie.getValue())
						.toString());
		// Execute the method.
		client.executeMethod(method);
		// The body goes to UserInfoParser whatever the HTTP status.
		String userInfo = method.getResponseBodyAsString();
		return new UserInfoParser(userInfo);
	}
	
	/**
	 * Encerra a sessão do usuário no OpenSSO.
	 * 
	 * @param urlSSO endereço base do OpenSSO
	 * @param iPlanetDirectoryPro cookie de sessão do OpenSSO
	 * @param amlbcookie cookie de balanceamento do OpenSSO
	 * @throws HttpException
	 * @throws IOException
	 */
	private void executaLogout(String urlSSO, Cookie iPlanetDirectoryPro, Cookie amlbcookie)
			throws HttpException, IOException {
		HttpClient client = new HttpClient();

		GetMethod method = new GetMethod( new StringBuffer().append(urlSSO).append("identity/logout").toString());

		// o cabeçalho Cookie é montado manualmente, por isso a política de cookies é ignorada
		method.getParams().setCookiePolicy(CookiePolicy.IGNORE_COOKIES);

		method.setRequestHeader(
				"Cookie",
				new StringBuffer()
						.append("iPlanetDirectoryPro=\"")
						.append(iPlanetDirectoryPro.getValue())
						.append("\"; amlbcookie=")
						.append(amlbcookie.getValue())
						.toString());
		// Execute the method.
		client.executeMethod(method);
		String retorno = method.getResponseBodyAsString();
		// The logout response is only written to standard output.
		System.out.println(retorno);		
	}

	
	  
	  /**
	   *Método: private void executaLogoutCustomizacao(HttpServletRequest request, HttpServletResponse response, String paginaRedirecionamento)<br>
	   *<br>Descrição: realiza customização no logout  <br>
	   * 
	   * @param request
	   * @param response
	   * @param paginaRedirecionamento
	   */
	  private void executaLogoutCustomizacao(HttpServletRequest request, HttpServletResponse response, String paginaRedirecionamento){
	    // The current value is read first because removerAutenticacao needs it and the same cookie
	    // is removed below.
	    String cookieAtual = CookieIBB.getCookieValue(Configurador.getInstancia().obterValorParametro("nomeCookie"),request);
	    String cookieEspecial = GerenciadorParametros.verificaCookieParametro(request);
	
	    if(cookieEspecial != null && paginaRedirecionamento != null) GerenciadorParametros.getInstancia().inserirURLUsuario(cookieEspecial, paginaRedirecionamento);
	    else{
	      // With paginaRedirecionamento null, as doFilter passes it, this branch always runs.
	      // Example: requestURL ending in "/app/p" minus requestURI "/app/p" leaves scheme, host
	      // and port, and contextPath "/app" is appended to that.
	      String requestURI = request.getRequestURI();
	      String contextPath = request.getContextPath();
	      
	      String requestURL = HttpUtils.getRequestURL(request).toString();
	      String requestScheme = requestURL.substring(0, requestURL.length() - requestURI.length());
	      GerenciadorParametros.getInstancia().inserirURLUsuario(cookieEspecial, new StringBuffer(requestScheme).append(contextPath).toString() );
	    }
	  
	    if(cookieAtual != null) GerenciadorUsuarios.getInstancia().removerAutenticacao(cookieAtual);
	    
	    CookieIBB.remove(Configurador.getInstancia().obterValorParametro("nomeCookie"), response, request);
	    CookieIBB.remove(Configurador.getInstancia().obterValorParametro("nomeCookieParamUsu"), response, request);
	    CookieIBB.remove(Configurador.getInstancia().obterValorParametro("nomeCookieXContext"), response, request);
	
	    // Invalidation comes last, since a getSession call after it would create a new session.
	    request.getSession().removeAttribute(nomeSessaoFtw);
	    request.getSession().invalidate();
	  }
  

  
  
  private void notificarObservadores(IntranetAutenticacao autenticacao)
    throws ServletException {
    if (observadoresUsuario != null) {
      notificar(observadoresUsuario, UsuarioVO.class, autenticacao.usuarioVO);
    }
    if (observadoresSessaoGTR != null && usaSessaoGTR) {
        // The observer's atualizar must take br.com.bb.transcom.gtr.SessaoGTR exactly, which is a
        // different class from the br.com.bb.ftw.sessao.SessaoGTR imported here. getMethod matches
        // parameter types exactly, not supertypes.
        notificar(observadoresSessaoGTR, br.com.bb.transcom.gtr.SessaoGTR.class, autenticacao.sessaGTR);
    }
  }
  
  private void notificar(List observadores, Class parametro, Object o)
    throws ServletException {
    Iterator it = observadores.iterator();
    try {
      while (it.hasNext()) {
        Object ob = it.next();
        // A public method named atualizar with this parameter type is required. The first failing
        // observer aborts the loop, so later observers are not notified.
        ob.getClass().getMethod("atualizar", new Class[] { parametro }).invoke(ob, new Object[] {o});
      }
    } catch (SecurityException e) {
      throw new ServletException(e);
    } catch (NoSuchMethodException e) {
      throw new ServletException(e);
    } catch (IllegalArgumentException e) {
      throw new ServletException(e);
    } catch (IllegalAccessException e) {
      throw new ServletException(e);
    } catch (InvocationTargetException e) {
      throw new ServletException(e);
    }
  }

  /** Ponto de extensão para subclasses; a implementação padrão não faz nada. */
  protected void preProcesso(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
    return;
  }

  /**
   * Lê os servlet-mapping definidos no DEPLOYMENT_DESCRIPTOR, no formato:<br>
   * <servlet-mapping>
   * <servlet-name>ALgumServlet</servlet-name>
   * <url-pattern>/ALgumContexto/*.someExtension</url-pattern>
   * </servlet-mapping>
   * e compila cada url-pattern como expressão regular.
   * @throws ServletException
   */
  private void configurarServletMappings() throws ServletException {
    Digester digester = new Digester();
    digester.push(new ValorArquivoXML());
    digester.addObjectCreate("web-app/servlet-mapping", ValorArquivoXML.class);
    digester.addBeanPropertySetter(
      "web-app/servlet-mapping/url-pattern",
      "chave");
    digester.addSetNext("web-app/servlet-mapping", "addObjeto");

    //registra os DTD conhecidos para agilizar o parse
    ValorArquivoXML.registrarDTDs(digester);

    //faz o parser efetivo do DEPLOYMENT_DESCRIPTOR
    ValorArquivoXML web = null;
    try{
	    web = (ValorArquivoXML) digester.parse(contexto.getRealPath(DEPLOYMENT_DESCRIPTOR));
    }catch(Exception e){ 
    	LOG.log(Level.INFO, "Falhou fazendo o parser do arquivo", e);
	    
    	// nova tentativa com o caminho usando '/' como separador
    	String str = contexto.getRealPath(DEPLOYMENT_DESCRIPTOR);
    	str = str.replaceAll("\\\\", "/");
    	
	    try {
			web = (ValorArquivoXML) digester.parse(new File(str));
		} catch (Exception e2) {
			throw new RuntimeException(e2);
		}
    	
    }

    //cria a lista de padrões a partir dos url-pattern encontrados
    mapeamentos = new ArrayList();
    for (Iterator i = web.getObjetos().values().iterator(); i.hasNext();) {
      ValorArquivoXML servlet = (ValorArquivoXML) i.next();
      String pat =
        substituir(substituir(servlet.getChave(), ".", "\\."), "*", ".*");
      try {
        mapeamentos.add(getPatternCompiler().compile(pat));
      } catch (MalformedPatternException e) {
        throw new ServletException(e);
      }
    }
  }

  /** Auxiliar para substituir strings */
  private String substituir(String valor, String recurso, String novoRecurso) {
    int pos = 0;
    if (((pos = valor.indexOf(recurso))) != -1) {
      int last = 0;
      StringBuffer sb = new StringBuffer();
      do {
        // Correct only for a one-character recurso, since the scan resumes one character after
        // each hit. Example: ("a.b.c", ".", "\\.") gives "a\.b\.c".
        sb.append(valor.substring(last, pos));
        sb.append(novoRecurso);
        last = pos + 1;
      } while ((pos = valor.indexOf(recurso, last)) != -1);
      if (last < valor.length()) {
        sb.append(valor.substring(last));
      }
      return sb.toString();
    } else {
      return valor;
    }
  }

  /**
   * Verifica se o recurso é de acesso livre.
   * @param recurso
   * @return <code>true</code> se o recurso é de acesso livre.
   */
  private boolean isRecursoLivre(String recurso) {
    return verificaCoincidencia(recurso, acessoLivre);
  }

  /**
   * Verifica se a origem é de acesso livre.
   * @param remoteAddr o endereço de origem
   * @return <code>true</code> se esta origem é de acesso livre.
   */
  private boolean isOrigemLivre(String remoteAddr) {
    // so verifica a origem se nao for para autenticar o proprio host
    if(!isAutenticarOrigemProprioHost())
    	return verificaCoincidencia("/" + remoteAddr, origemLivre);
    else
    	return false;
  }

  /**
   * Verifica se algum dos padrões no conjunto <code>colecao</code> coincide
   * com o texto, definido em <code>texto</code>.
   * @param texto
   * @param colecao
   * @return <code>true</code> se algum padrão no conjunto <code>colecao</code>
   * coincide com o texto, definido em <code>texto</code>. Se qualquer um dos
   * parâmetros for <code>null</code> o valor retornado é <code>false</code>.
   */
  private boolean verificaCoincidencia(String texto, Collection colecao) {
    if (texto == null || colecao == null) {
      return false;
    }
    for (Iterator it = colecao.iterator(); it.hasNext();) {
      Pattern pattern = (Pattern) it.next();
      PatternMatcher matcher = new Perl5Matcher();
      // matches requires the whole text to match, not a substring, so pattern "/app" does not
      // match "/app/x".
      if (matcher.matches(texto, pattern)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Configura a lista de endereços que não requerem checagem de segurança.<br>
   * Endereços devem ser da forma '/Context/do/definida/outro/Context',<br> em
   * outras palavras, ser igual a uma requisição de servidor, porém sem incluir
   * o endereço de host.
   *
   */
  private void configurarAcessoLivre(String lista) {
    acessoLivre = configurarPadroes(lista);
  }
  
  /**
  * Configura a lista de endereços de origem que não requerem autenticação
  * quando a origem do próprio host não deve ser autenticada.
  * Endereços devem ser dados no formato numerico de ips <br>do tipo nnn.nnn.nnn.nnn<br>separados por virgula
  * são campos opcionais
  *
  */
  private void configurarOrigemLivre(String lista) {
	  // Depends on autenticarOrigemProprioHost, so init must configure that first. When own-host
	  // authentication is on, origemLivre is still compiled but never consulted.
	  if(!isAutenticarOrigemProprioHost()){
	    if(lista == null) lista = "";
	    try {
	    	// inclui o ip do servidor onde está essa aplicação
			lista = new StringBuffer(lista).append(", ").append(InetAddress.getLocalHost().getHostAddress()).toString();
		} catch (UnknownHostException e) {
			LOG.log(Level.WARNING, "", e);
		}
	  }
	  origemLivre = configurarPadroes(lista);
  }  
  
  /**
  * Indica se analisa ou não a origem proprio host para verificação para aplicar filtros
  * @param param
  */
 private void configurarAutenticarOrigemProprioHost(String param) {
	 // Only "nao", in any case and untrimmed, turns the check off. Any other value, or none, keeps
	 // it on.
	 autenticarOrigemProprioHost = param == null || !"nao".equalsIgnoreCase(param);
 }   
  
  /**
   * Configura o nome do vo de usuário que será usado
   *
   */
  private void configurarUsuarioVO(String param) {
    if (param != null) {
      usuario = param;
    }
  }

  /**
   * Configura o nome do vo de sessão do transcom que será usado
   *
   */
  private void configurarSessaoTranscom(String param) {
    if (param != null) {
      nomeSessaoTranscom = param;
    }
  }

  /**
   * Configura o nome do vo de sessão do ftw que será usado
   *
   */
  private void configurarSessaoFtw(String param) {
	    if (param != null) {
	    	nomeSessaoFtw = param;
	    }
	  }  
  
  /**
   * Configura os endereços que não requerem checagem de segurança.<br>
   * Endereços devem ser da forma '/Context/do/definida/outro/Context',<br> em
   * outras palavras, ser igual a uma requisição de servidor, porém sem incluir
   * o endereço de host.
   */
  private Collection configurarPadroes(String lista) {
    try {
      Collection padroes = new ArrayList();
      if (lista != null) {
        for (StringTokenizer tok = new StringTokenizer(lista, ",");
          tok.hasMoreTokens();
          ) {
          // Entries are trimmed and get a leading '/' if missing. An invalid pattern becomes an
          // IllegalArgumentException, which init's catch neither logs nor wraps.
          String padrao = tok.nextToken().trim();
          if (!padrao.startsWith("/")) {
            padrao = new StringBuffer("/").append(padrao).toString();
          }
          padroes.add(getPatternCompiler().compile(padrao));
        }
      }
      return padroes;
    } catch (MalformedPatternException e) {
      throw new IllegalArgumentException(
        new StringBuffer("Endereço livre inválido: ").append(
          e.getMessage()).toString());
    }
  }

  /**
   * Obtem um compilador de expressões regulares. Reusa um compilador
   * existente ou cria um e armazena o mesmo para utilização posterior
   */
  private PatternCompiler getPatternCompiler() {
    // Created lazily and not synchronized; it is only called during init.
    if (compiler == null) {
      compiler = new Perl5Compiler();
    }
    return compiler;
  }

  /** 
   * @see javax.servlet.Filter#destroy() 
   */
  public void destroy() {
    // Only these fields are released; the rest of the configuration stays on the instance.
    contexto = null;
    acessoLivre = null;
    mapeamentos = null;
  }
  
  /**
   * Verifica se o recurso solicitado eh um dos recursos de customizacao (paginas
   * de erro ou de login, por exemplo)
   * @param request - requisicao para verificacao
   * @return true se o recurso requisitado eh um recurso de customizacao
   */
  public static boolean isRecursoCustomizacao(HttpServletRequest request) {
    String verificado = request.getServletPath();
    // Unlike isRecursoLivre, path info is included here, and the comparison is exact string
    // equality.
    if ( request.getPathInfo() != null ) {
      verificado = new StringBuffer().append(verificado).append(request.getPathInfo()).toString();
    }
    Configurador conf = Configurador.getInstancia();
    List recursos = getRecursosCustomizacao(conf);
    for ( Iterator i = recursos.iterator(); i.hasNext(); ) {
      if ( verificado.equals( i.next() ) ) {
        return true;
      }
    }
    return false;
  }
  
	/**
	 * Obtem a lista de recursos de customizacao (paginas de erro e de login,
	 * por exemplo)
	 * 
	 * @param conf
	 *            - configuracoes do sistema
	 * @return uma lista (List) com os caminhos dos recursos de customizacao
	 */
	protected static List getRecursosCustomizacao(Configurador conf) {
		// The login and error pages are read from Configurador on every call rather than cached.
		List recursos = new ArrayList();
		recursos.add(conf.obterValorParametro("paginaLogin"));
		recursos.add(conf.obterValorParametro("paginaErro"));
		recursos.add("/servlet/br.com.bb.customizacao.servlets.ServletAutenticador");
		recursos.add("/servlet/br.com.bb.customizacao.servlets.ServletDirecionadorParametros");
		recursos.add("/servlet/br.com.bb.customizacao.servlets.ServletRedirecionadorRemoto");
		recursos.add("/servlet/br.com.bb.customizacao.servlets.ServletFornecedorSessaoGTR");
		recursos.add("/servlet/br.com.bb.customizacao.servlets.ServletFornecedorUsuarioVO");
		recursos.add("/servlet/br.com.bb.customizacao.servlets.ServletEncerraSessao");
		recursos.add("/servlet/br.com.bb.customizacao.util.debug.DebugSetup");
		recursos.add("/servlet/br.com.bb.customizacao.servlets.ServletUsuariosLogados");
		recursos.add("/servlet/br.com.bb.ibb.info.InfoProvider");
		return recursos;
	}

  public boolean isDestaquesAtivos() {
    return destaquesAtivos;
  }

  public void setDestaquesAtivos(boolean b) {
    destaquesAtivos = b;
  }

  private boolean isAutenticarOrigemProprioHost() {
	return autenticarOrigemProprioHost;
  }


  private void setAutenticarOrigemProprioHost(boolean autenticarOrigemProprioHost) {
	this.autenticarOrigemProprioHost = autenticarOrigemProprioHost;
  }

  
	/**
	 * Resposta que redireciona para a página inicial da intranet quando não
	 * há sessão ativa com o GTR.
	 */
	private class LoginAjaxResponse extends HttpServletResponseWrapper {
		private final HttpServletRequest req;

		// call the superclass constructor
		public LoginAjaxResponse(HttpServletResponse response, HttpServletRequest request) {
			super(response);
			this.req = request;
		}

		// override the setHeader() method
		public void setHeader(String name, String value) {
			super.setHeader(name, value);
			verificaSessaoGTR(name, value);
		}

		// override the addHeader() method
		public void addHeader(String name, String value) {
			super.addHeader(name, value);
			verificaSessaoGTR(name, value);
		}

		private void verificaSessaoGTR(String name, String value) {
			// Runs after every header write from downstream code. When no GTR session exists it
			// overrides status and Location; a response that sets no header is not redirected.
			if (MonitorSessaoGTR.isSemsessao()) {

				this.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);

				StringBuffer redirect = new StringBuffer(
				"/servlet/br.com.bb.customizacao.servlets.paginas.ServletPaginaInicialIntranet?ctx=")
				.append(req.getRequestURL().toString());

				
				String requestURI = req.getRequestURI();
				
				String requestURL = HttpUtils.getRequestURL(req).toString();
				// The Location becomes scheme, host and port, then the context path, then the
				// servlet path with ctx set to the full request URL.
				String requestScheme = requestURL.substring(0, requestURL.length() - requestURI.length());
				redirect = new StringBuffer(requestScheme).append(req.getContextPath()).append(redirect.toString());

				// super.setHeader avoids re-entering the overridden setHeader. Ajax-Response marks
				// the 302 for callers that inspect headers.
				super.setHeader("Location", redirect.toString());
				super.setHeader("Ajax-Response", "redirect");
				
			}
		}

	}		

}
