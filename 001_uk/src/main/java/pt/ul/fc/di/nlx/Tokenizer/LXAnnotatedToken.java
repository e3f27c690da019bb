package pt.ul.fc.di.nlx.Tokenizer;

import java.util.Map;

/**
 * One token from the LX service: the raw annotated string, its surface form as searched in text,
 * character offsets, POS tag, and flags for contractions, clitics and marked whitespace.
 */
public class LXAnnotatedToken {

	private String annotatedToken;

	private String surface = null;
	
	private boolean hasClitics = false;

	private int beginIndex = 0;

	private int endIndex = 0;

	// flag para contracoes
	private boolean contractsWithNext = false;
	private boolean contractsWithNextSharp = false;
	private boolean contractsWithBefore = false;

	// flags para espacos em branco antes e depois de um token
	private boolean hasMarkedWhiteSpaceBefore = false;
	private boolean hasMarkedWhiteSpaceAfter = false;

	/**
	 * Shared contraction table, keyed by two lower-case words separated by one space.
	 */
	private static final Map<String, LXContraction> CONTRACTIONS = LXContraction.getMapContractions();

	private String pos = null;
	/**
	 * Constrói uma nova instância de LXAnnotatedToken.
	 *
	 * @param annotatedToken
	 *            Token expandido fornecido pelo pre-processamentoLX.
	 * @param withTags
	 *            indica se o token traz a tag POS anexada.
	 *
	 */
	public LXAnnotatedToken(String annotatedToken, boolean withTags) {
		// The tag is parsed first, then cut off together with its slash. For "casa/CN#fs" the pos
		// is "CN" and the token is "casa".
		if (withTags){
			setPos(annotatedToken);
			this.annotatedToken=annotatedToken.substring(0,annotatedToken.lastIndexOf("/"+pos));
		}
		else this.annotatedToken = annotatedToken;
		setBasicSurfaceForm();
	}
	
	/**
	 * For tokens already placed in a document. Offsets are taken as given and no marks are parsed,
	 * so every flag stays false.
	 */
	public LXAnnotatedToken(String surface, String annotatedToken, int begin, int end) {
		this.surface = surface;
		this.annotatedToken=annotatedToken;
		this.beginIndex=begin;
		this.endIndex=end;
	}

	@Override
	public String toString() {
		return "LXToken [annotatedToken=" + annotatedToken + ", surface=" + surface + ", beginIndex=" + beginIndex
				+ ", endIndex=" + endIndex + ", pos=" + pos +  "]";
	}

	/**
	 * Devolve o token bruto.
	 */
	public String getAnnotatedToken() {
		return annotatedToken;
	}

	/**
	 * Devolve surface form do token.
	 */
	public String getBasicSurfaceForm() {
		return surface;
	}

	/**
	 * Devolve o ultimo indice do token.
	 */
	public int getEndIndex() {
		return endIndex;
	}
	/**
	 * Devolve o primeiro indice do token.
	 */
	public int getBeginIndex() {
		return beginIndex;
	}

	/**
	 * Indica se o token tem espaco em branco marcado antes dele.
	 */
	public boolean isHasMarkedWhiteSpaceBefore() {
		return hasMarkedWhiteSpaceBefore;
	}

	/**
	 * Indica se o token tem espaco em branco marcado depois dele.
	 */
	public boolean isHasMarkedWhiteSpaceAfter() {
		return hasMarkedWhiteSpaceAfter;
	}

	/**
	 * Define o primeiro indice do token bem como o ultimo. O indice sera
	 * calculado dependendo se o token possui ou nao outro.
	 *
	 * @param newBeginIndex
	 *            primeiro indicce do token
	 */
	public void setBeginIndex(int newBeginIndex) {
		this.beginIndex = newBeginIndex;
		// Contracted tokens get their end from setEndIndex, because their span in the text is not
		// their surface length. Otherwise begin 10 for "casa" gives end 14.
		if (contractsWithNext != true)
			this.endIndex = beginIndex + getBasicSurfaceForm().length();
	}

	/**
	 * Define o ultimo indice do token.
	 *
	 * @param newEndIndex
	 *            ultimo indice do token
	 */
	public void setEndIndex(int newEndIndex) {
		this.endIndex = newEndIndex;
	}

	/**
	 * Converte a primeira letra da surface form e do token em maiuscula.
	 */
	public void setFirstLetterUpperCase() {
		// Both forms change together so the surface keeps matching the token. A token that is
		// already capitalised is left unchanged.
		if (!Character.isUpperCase(annotatedToken.charAt(0))) {
			this.annotatedToken = Character.toUpperCase(annotatedToken.charAt(0))
					+ annotatedToken.substring(1, annotatedToken.length());
			this.surface = Character.toUpperCase(surface.charAt(0)) + surface.substring(1, surface.length());
		}
	}

	/**
	 * Remove as marcas e caracteres desnecessarios do token LX e define a
	 * forma final que sera utilizada para definir os indices do token no
	 * documento.
	 */
	public void setBasicSurfaceForm() {
		// Verifica-se se a surface ja foi definida para o caso de a fun&ccedil;&atilde;o setBasicSurface Form
		// for chamada contantemente no mesmo token.
		if (surface == null) {
			// A surface inicial &eacute; a palavra original.
			this.surface = this.annotatedToken;

			// Define-se a marcas que foram utilizadas para marcar pontos em que a
			// segmenta&ccedil;&atilde;o podera ser demasiado agressiva.
			// Remove-se as marcas da superficie inicial e apenas guarda o caracter a
			// como uma flag.
			if (surface.contains("\\*")) {
				this.hasMarkedWhiteSpaceBefore = true;
				surface = surface.replace("\\*", "");
			}
			if (surface.contains("*/")) {
				this.hasMarkedWhiteSpaceAfter = true;
				surface = surface.replace("*/", "");
			}
			// A leading hyphen followed by more characters marks a piece joined to the previous
			// token, e.g. "-lo".
			if (surface.startsWith("-") && surface.length() > 1) {
				this.contractsWithBefore = true;
			}
			// Define-se a marca que removera o espaco entre dois tokens separados por um
			// hifen.
			if (surface.contains("#-")) {
				this.contractsWithNextSharp = true;
				surface = surface.replace("#-", "-");
			}
			// Descarta-se a parte morfologica do token LX.
			if (surface.contains("/") && !surface.startsWith("/"))
				surface = surface.substring(0, surface.indexOf("/", 1));
			// Se a string possuir uma "cardinal sharp", significa que o token anterior
			// teve de ser dividido por uma hifen de forma a permitir a sua contracao.
			if (surface.endsWith("#")) {
				// A trailing "#" is checked after the slash cut, so one that stood just before the
				// morphological part is also caught.
				this.contractsWithNextSharp = true;
				surface = surface.replace("#", "");
			}
			// Se a string possuir um underscore, significa que deteta uma
			// contracao.
			if (surface.endsWith("_")) {
				// A trailing underscore marks the first half of a contraction. It is removed so
				// the surface can be searched in the text.
				this.contractsWithNext = true;
				surface = surface.substring(0, surface.length() - 1);
			}
			// Se a string possuir o "-CL-" significa que aconteceu um mesoclitico.
			if (surface.contains("-CL-"))
				this.hasClitics = true;
		}
	}

	/**
	 * Verifica se o token possui marca de contracao com outro token.
	 */
	public boolean contractsWithNext() {
		return this.contractsWithNext;
	}

	/**
	 * Verifica se o token possui marca de contracao com o anterior e pr&oacute;ximo
	 * token.
	 */
	public boolean contractsWithNextAndBefore() {
		if (this.contractsWithNext && this.contractsWithBefore)
			return true;
		else
			return false;
	}

	/**
	 * Verifica se o token possui marca de clitico com o token seguinte.
	 */
	public boolean contractsWithNextMesoClitic() {
		return this.hasClitics;
	}
	
	/**
	 * Contrai o mesoclitico.
	 * 
	 */
	public void contractMesoClitic(LXAnnotatedToken nextToken) {
		// This changes the surface used for later searches and offsets.
		surface = this.getBasicSurfaceForm().replace("CL", nextToken.getBasicSurfaceForm().replace("-", ""));
	}

	/**
	 * Devolve a forma contraida do token.
	 *
	 * @param nextToken
	 *            próximo token do token actual
	 */
	public String getContractedForm(LXAnnotatedToken nextToken) {
		if (this.contractsWithNextAndBefore()) {
			return getContractedFormNextAndBefore(nextToken);
		}
		return getBasicContractedForm(nextToken);
	}

	/**
	 * Devolve a forma contraida de um token que tem anterior e proximo.
	 *
	 * @param nextToken
	 */
	private String getContractedFormNextAndBefore(LXAnnotatedToken nextToken) {
		boolean isCapitalized = false;
		// Hyphens are dropped so the pair matches the table keys. A leading hyphen is added back
		// on return because this token began with one.
		String result = this.getBasicSurfaceForm() + " " + nextToken.getBasicSurfaceForm();
		result = result.replace("-", "");
		// Capitalisation is read before lowering and restored only on the first letter.
		isCapitalized = Character.isUpperCase(result.charAt(0));
		result = result.toLowerCase();
		// If the pair is not in the table, the lowered pair itself is returned.
		if (this.CONTRACTIONS.containsKey(result)) {
			result = this.CONTRACTIONS.get(result).getContractionForm();
		}
		if (isCapitalized)
			return "-" + Character.toUpperCase(result.charAt(0)) + result.substring(1, result.length());
		else
			return "-" + result;
	}

	/**
	 * Devolve a forma contraida de um token simples.
	 *
	 * @param nextToken
	 */
	private String getBasicContractedForm(LXAnnotatedToken nextToken) {
		if (this.hasClitics) {
			return this.getBasicSurfaceForm().replace("CL", nextToken.getBasicSurfaceForm().replace("-", ""));
		} else {

			// Pieces split with "#", or followed by a hyphen-joined piece, are concatenated
			// without a space and without a table lookup.
			if (this.contractsWithNextSharp || nextToken.contractsWithBefore)
				return this.getBasicSurfaceForm() + nextToken.getBasicSurfaceForm();
			else {
				String result = null;
				boolean isCapitalized = false;
				result = this.getBasicSurfaceForm() + " " + nextToken.getBasicSurfaceForm();
				isCapitalized = Character.isUpperCase(result.charAt(0));
				result = result.toLowerCase();
				if (this.CONTRACTIONS.containsKey(result)) {
					result = CONTRACTIONS.get(result).getContractionForm();
				}
				if (isCapitalized)
					return Character.toUpperCase(result.charAt(0)) + result.substring(1, result.length());
				else
					return result;

			}
		}
	}
	/**
	 * Devolve a contracao LX formada pelo token e pelo seguinte, ou null se nao existir.
	 *
	 * @param nextToken
	 */
	public LXContraction getLXContractedForm(LXAnnotatedToken nextToken) {
		// Unlike getContractedForm, hyphens are always removed and no capital is restored.
		String result = this.getBasicSurfaceForm() + " " + nextToken.getBasicSurfaceForm();
		result = result.replace("-", "");
		result = result.toLowerCase();
		LXContraction res = null;
		if (this.CONTRACTIONS.containsKey(result)) {
			res = CONTRACTIONS.get(result);
		}
		return res;
	}
	
	public String getPos() {
		return pos;
	}
	
	/**
	 * Keeps the text after the last slash, then cuts at the last "#" and at the last "[". Without
	 * a slash the whole string becomes the tag.
	 */
	public void setPos(String processedToken) {
		String pos = null;
		if (pos == null) {
			pos = processedToken;
			if (pos.contains("/")) {
				pos = pos.substring(pos.lastIndexOf("/") + "/".length());
				if (pos.contains("#"))
					pos = pos.substring(0, pos.lastIndexOf("#"));
				if (pos.contains("["))
					pos = pos.substring(0, pos.lastIndexOf("["));
			}
		}
		this.pos = pos;
	}
}
