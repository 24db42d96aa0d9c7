/*
 * Hands a JavaMail session the username and password held in a MailCredentials object whenever the
 * session asks for authentication.
 */
package unnamed;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator {
    public final MailCredentials settings;

    public MailAuthenticator(MailCredentials settings) {
        this.settings = settings;
    }

    @Override // javax.mail.Authenticator
    public PasswordAuthentication getPasswordAuthentication() {
        // The fields are read on each call, so later changes to the credentials object take
        // effect.
        return new PasswordAuthentication(this.settings.username, this.settings.password);
    }
}
