/*
 * Runs the security filter in embedded Jetty and drives it over HTTP with hand-built Cookie
 * headers, asserting status codes, Location and Ajax-Response headers, page text and observer
 * notifications. Notifications are captured by a handler on the observer's logger into a static
 * list that is cleared before each test. Most tests share the web.xml server on port 8080. The
 * rest build their own server on a free port with servidor, which lets them vary the filter's init
 * parameters. Redirects are never followed, so each 302 can be inspected.
 */
package br.com.bb.autorizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.bb.customizacao.servlets.ServletAutenticador;
import exemplo.ServletAplicacao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O filtro na aplicação de exemplo (src/test/webapp/WEB-INF/web.xml) em um
 * Jetty embutido na porta 8080, a do urlUserAtrib do exemplo.
 */
public class FiltroSegurancaTest {

	/**
	 * Fixed port: iniciar fails if something else already listens on 8080.
	 */
	private static final String BASE = "http://localhost:8080";
	private static final String LOGIN = "/servlet/br.com.bb.customizacao.servlets.ServletAutenticador";
	private static final Logger LOG_OBSERVADOR = Logger.getLogger("exemplo.ObservadorExemplo");
	/**
	 * Holds logged messages in the order they were logged, so tests can index the first and second
	 * notification.
	 */
	private static final List notificacoes = new ArrayList();
	private static Server exemplo;

	@BeforeClass
	public static void iniciar() throws Exception {
		// Stores only the raw message text of each record that ObservadorExemplo logs, so the
		// assertions compare exact strings.
		LOG_OBSERVADOR.addHandler(new Handler() {
			public void publish(LogRecord registro) {
				notificacoes.add(registro.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
		exemplo = new Server(8080);
		// The relative path assumes the working directory is the project root; the webapp is
		// mounted at the root context, so its URLs need no prefix.
		exemplo.setHandler(new WebAppContext("src/test/webapp", "/"));
		exemplo.start();
	}

	@AfterClass
	public static void parar() throws Exception {
		exemplo.stop();
	}

	@Before
	public void limpar() {
		// Clears the list so that index 0 is always the first notification of the current test.
		notificacoes.clear();
	}

	@Test
	public void acessoLivreDispensaAutenticacao() throws IOException {
		assertEquals(200, get(BASE + "/publico/index.html", null).getResponseCode());
	}

	@Test
	public void loginIntranetNotificaObservadoresEPoeUsuarioNaSessao() throws IOException {
		HttpURLConnection semLogin = get(BASE + "/app/", null);
		assertEquals(302, semLogin.getResponseCode());
		assertEquals(BASE + LOGIN, semLogin.getHeaderField("Location"));
		HttpURLConnection paginaLogin = get(BASE + LOGIN, null);
		assertEquals(401, paginaLogin.getResponseCode());
		// ServletAutenticador prints "ativos" only when the root context's exibirDestaques
		// configuration is true, so this checks that the setting is on.
		assertTrue(corpo(paginaLogin).contains("Destaques ativos"));
		// A blank chave takes the 401 branch, so no authentication cookie is issued.
		assertNull(cookie(get(BASE + LOGIN + "?chave=&nome=Maria", null), "ssoIntranet"));

		HttpURLConnection app = get(BASE + "/app/", loginIntranet());
		assertEquals(200, app.getResponseCode());
		String pagina = corpo(app);
		assertTrue(pagina.contains("nome: Maria Silva"));
		assertTrue(pagina.contains("chave: F1234567"));
		assertTrue(pagina.contains("sessao FTW: F1234567"));
		// The user notification must come before the session notification. The second message uses
		// the Transcom SessaoGTR toString.
		assertEquals("UsuarioVO recebido: Maria Silva (F1234567)", notificacoes.get(0));
		assertEquals("SessaoGTR recebida: SessaoGTR Transcom de F1234567", notificacoes.get(1));
	}

	@Test
	public void loginOpenSSOLeAtributosDoOpenSSO() throws IOException {
		String cookies = loginOpenSSO();
		HttpURLConnection app = get(BASE + "/app/", cookies);
		assertEquals(200, app.getResponseCode());
		String pagina = corpo(app);
		assertTrue(pagina.contains("nome: Maria Silva"));
		assertTrue(pagina.contains("acessos: 0001AB12"));
		assertTrue(pagina.contains("sessao FTW: F1234567"));
		assertTrue(pagina.contains("senha FTW: segredo"));
		// Unlike the intranet login, the OpenSSO path triggers no observer notifications.
		assertTrue(notificacoes.isEmpty());
		String sessao = cookie(app, "JSESSIONID");
		// A second request that carries the container session as well must still succeed.
		assertEquals(200, get(BASE + "/app/", cookies + "; " + sessao).getResponseCode());
		// só um dos dois cookies do OpenSSO: cai na autenticação da intranet
		assertEquals(302, get(BASE + "/app/", cookies.split(";")[0]).getResponseCode());
		// sessão FTW sem usuário identificado: descartada e refeita a partir do OpenSSO
		String semChave = loginOpenSSO("uid=f7654321&nomefuncionario=Joao&pwd=x");
		String sessaoSemChave = cookie(get(BASE + "/app/", semChave), "JSESSIONID");
		assertTrue(corpo(get(BASE + "/app/", semChave + "; " + sessaoSemChave)).contains("nome: Joao"));
	}

	@Test
	public void sessaoGTRPerdidaEncerraOpenSSOEIntranet() throws IOException {
		String sso = loginOpenSSO();
		String sessao = cookie(get(BASE + "/app/", sso), "JSESSIONID");
		// 404 lies outside the lost-session range, so the request goes through normally.
		assertEquals(200, get(BASE + "/app/?codigoErro=404", sso + "; " + sessao).getResponseCode());
		HttpURLConnection perdida = get(BASE + "/app/?codigoErro=405", sso + "; " + sessao);
		assertEquals(302, perdida.getResponseCode());
		// The redirect target carries the full URL of the application in ctx, and the header marks
		// the response for Ajax callers.
		assertEquals(BASE + "/servlet/br.com.bb.customizacao.servlets.paginas.ServletPaginaInicialIntranet?ctx="
				+ BASE + "/app/", perdida.getHeaderField("Location"));
		assertEquals("redirect", perdida.getHeaderField("Ajax-Response"));
		// The OpenSSO token has been ended on the server, so its attributes endpoint now refuses
		// it.
		assertEquals(401, get(BASE + "/sso/identity/attributes", sso).getResponseCode());
		// com o token encerrado a autenticação falha, e a falha não segue para a aplicação
		HttpURLConnection encerrado = get(BASE + "/app/?codigoErro=405", sso);
		assertEquals(500, encerrado.getResponseCode());
		assertNull(encerrado.getHeaderField("Ajax-Response"));
		HttpURLConnection depois = get(BASE + "/app/", sessao);
		assertEquals(302, depois.getResponseCode());
		// The old session cookie alone is redirected, and a different JSESSIONID is issued, which
		// shows the earlier session was dropped.
		assertFalse(sessao.equals(cookie(depois, "JSESSIONID")));

		String intranet = loginIntranet();
		assertEquals(302, get(BASE + "/app/?codigoErro=410", intranet).getResponseCode());
		// After 410 the same intranet cookie no longer authenticates and is sent back to the login
		// servlet.
		assertEquals(BASE + LOGIN, get(BASE + "/app/", intranet).getHeaderField("Location"));
	}

	@Test
	public void observadorInexistenteImpedeInicio() throws Exception {
		// A name/value pair that overrides the default observers entry with a class that does not
		// exist.
		Server servidor = servidor(new String[] { "observadores", "exemplo.NaoExiste" });
		try {
			servidor.start();
			fail("o filtro iniciou");
		} catch (Exception e) {
			Throwable causa = e;
			while (causa != null && !(causa instanceof ServletException)) causa = causa.getCause();
			assertNotNull(causa);
			assertTrue(causa.getCause() instanceof ClassNotFoundException);
		} finally {
			// Stopped in finally so that a failed start leaves no server behind.
			servidor.stop();
		}
	}

	@Test
	public void origemLivreDispensaAutenticacaoQuandoNaoAutenticaProprioHost() throws Exception {
		Server servidor = servidor(new String[] { "autenticarOrigemProprioHost", "nao", "origem-livre", "127.0.0.1" });
		servidor.start();
		try {
			assertEquals(200, get(endereco(servidor) + "/app/", null).getResponseCode());
		} finally {
			servidor.stop();
		}
	}

	@Test
	public void semSessaoGTRNaoNotificaObservadoresDeSessao() throws Exception {
		Server servidor = servidor(new String[] { "usaSessaoGTR", "nao" });
		servidor.start();
		try {
			assertEquals(200, get(endereco(servidor) + "/app/", loginIntranet()).getResponseCode());
			// Exactly one notification is expected: usaSessaoGTR=nao suppresses the session
			// notification but not the user one.
			assertEquals(1, notificacoes.size());
			assertTrue(((String) notificacoes.get(0)).startsWith("UsuarioVO recebido"));
		} finally {
			servidor.stop();
		}
	}

	@Test
	public void erroDaAplicacaoNaoViraSucesso() throws Exception {
		Server servidor = servidor(new String[] { "acesso-livre", "/falha" });
		((ServletContextHandler) servidor.getHandler()).addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
				// A servlet that always throws, under a free-access path, so the filter is passed
				// through without authentication.
				throw new ServletException("falha na aplicação");
			}
		}), "/falha/*");
		servidor.start();
		try {
			assertEquals(500, get(endereco(servidor) + "/falha/", null).getResponseCode());
		} finally {
			servidor.stop();
		}
	}

	/** O filtro do exemplo, com os pares parâmetro/valor dados, num contexto montado à mão em porta livre. */
	private static Server servidor(String[] parametros) {
		// Port 0 lets the operating system choose a free port; endereco reads the real one after
		// start.
		Server servidor = new Server(0);
		// SESSIONS enables HttpSession, which the filter and ServletAplicacao need for their
		// session attributes.
		ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
		contexto.setResourceBase("src/test/webapp");
		FilterHolder filtro = new FilterHolder(FiltroSeguranca.class);
		// Set before the loop, so a pair in parametros with the same name replaces it, as
		// observadorInexistenteImpedeInicio does.
		filtro.setInitParameter("observadores", "exemplo.ObservadorExemplo");
		// parametros is a flat list of name, value pairs; an odd length throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < parametros.length; i += 2) filtro.setInitParameter(parametros[i], parametros[i + 1]);
		// Only REQUEST dispatches pass through the filter, so forwards and includes are not
		// filtered.
		contexto.addFilter(filtro, "/*", EnumSet.of(DispatcherType.REQUEST));
		contexto.addServlet(ServletAplicacao.class, "/app/*");
		contexto.addServlet(ServletAutenticador.class, LOGIN);
		servidor.setHandler(contexto);
		return servidor;
	}

	private static String endereco(Server servidor) {
		// The local port of the first connector is only meaningful once the server has started.
		return "http://localhost:" + ((ServerConnector) servidor.getConnectors()[0]).getLocalPort();
	}

	private static String loginIntranet() throws IOException {
		// The + in the query decodes to a space, so the user's name becomes "Maria Silva".
		return cookie(get(BASE + LOGIN + "?chave=F1234567&nome=Maria+Silva", null), "ssoIntranet");
	}

	private static String loginOpenSSO() throws IOException {
		return loginOpenSSO("uid=f1234567&nomefuncionario=Maria+Silva&chavefuncionario=F1234567&pwd=segredo&role=0001&role=AB12");
	}

	/** Os cookies do OpenSSO para um usuário com os atributos dados. */
	private static String loginOpenSSO(String atributos) throws IOException {
		HttpURLConnection login = get(BASE + "/sso/login?" + atributos, null);
		// Returns "iPlanetDirectoryPro=…; amlbcookie=…". If either cookie is missing, the literal
		// text null appears in its place. Splitting on ";" yields the first cookie alone.
		return cookie(login, "iPlanetDirectoryPro") + "; " + cookie(login, "amlbcookie");
	}

	private static HttpURLConnection get(String url, String cookies) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so 302 responses and their Location headers stay visible to
		// the tests.
		conexao.setInstanceFollowRedirects(false);
		if (cookies != null) conexao.setRequestProperty("Cookie", cookies);
		return conexao;
	}

	private static String corpo(HttpURLConnection conexao) throws IOException {
		// For status 400 and above, HttpURLConnection.getInputStream throws, so the body is read
		// from the error stream instead. The bytes are collected one at a time and decoded as
		// UTF-8.
		InputStream entrada = conexao.getResponseCode() < 400 ? conexao.getInputStream() : conexao.getErrorStream();
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		for (int b; (b = entrada.read()) != -1;) saida.write(b);
		return saida.toString("UTF-8");
	}

	/** "nome=valor" do Set-Cookie da resposta, ou null. */
	private static String cookie(HttpURLConnection conexao, String nome) throws IOException {
		// Forces the request to be sent, so the response headers exist before they are read.
		conexao.getResponseCode();
		List cabecalhos = conexao.getHeaderFields().get("Set-Cookie");
		for (int i = 0; cabecalhos != null && i < cabecalhos.size(); i++) {
			// Keeps only the "name=value" part, before any attributes such as Path.
			String valor = ((String) cabecalhos.get(i)).split(";")[0];
			// Matching on "nome=" avoids picking a cookie whose name merely begins with nome. The
			// first match wins.
			if (valor.startsWith(nome + "=")) return valor;
		}
		return null;
	}
}
