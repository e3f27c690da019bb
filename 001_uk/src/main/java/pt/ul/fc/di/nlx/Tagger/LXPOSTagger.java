/*
 * Tags an already tokenized list in place: the tokens' annotated forms are joined into one
 * space-separated string and sent through the LXClient. The reply is split on whitespace and
 * matched back to the tokens by position, so it must hold one piece per token, in order.
 */
package pt.ul.fc.di.nlx.Tagger;

import java.util.List;

import pt.ul.fc.di.nlx.Tokenizer.LXAnnotatedToken;
import pt.ul.fc.di.nlx.lxServiceClient.LXClient;
import pt.ul.fc.di.nlx.lxServiceClient.exceptions.LXException;

public class LXPOSTagger {

    private String inputText = null;
    private String procText = null;

    private LXClient client;
    
    private List<LXAnnotatedToken> tokens;
    
    public LXPOSTagger() {
        client = new LXClient("uCompare");
    }

    public void posTagsTok(List<LXAnnotatedToken> annotatedtokens)
    {
        String posTaggedText = null;
        tokens = annotatedtokens;
        inputText = processTokens(tokens);
        // An empty token list yields an empty string, and the service is then not called.
        if (inputText.equals("") || inputText == null) return;
        try {
            posTaggedText = client.posTagsTok(inputText);
        } catch (LXException e) {
            throw new RuntimeException(e);
        }
        this.procText = posTaggedText;
        if (procText == null) return;
        // setPos keeps the text after each piece's last slash as the tag.
        String[] procTokens = procText.split("\\s+");
        for(int i = 0; i < annotatedtokens.size(); i++)
        	annotatedtokens.get(i).setPos(procTokens[i]);
    }

    
    private static String processTokens(List<LXAnnotatedToken> annotatedtokens) {
        String text = "";
        
        for (LXAnnotatedToken token:annotatedtokens) {
        	text += (token.getAnnotatedToken() + " ");
        }
        return text;
    }

}
