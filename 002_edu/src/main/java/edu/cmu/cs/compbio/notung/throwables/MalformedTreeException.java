package edu.cmu.cs.compbio.notung.throwables;

import forester.atv.ATVpanel;

@SuppressWarnings("serial")
public class MalformedTreeException extends Exception {
        public MalformedTreeException() {
            super();
        }
        public MalformedTreeException(String message) {
            super(message);
        }
        public MalformedTreeException(Exception cause) {
            super(cause);
        }
        public MalformedTreeException(String message, Exception cause) {
            super(message, cause);
        }
        /**
         * Notifies the user of this error by showing an ATVPanel dialog
         * box.
         * @param atvPanel the panel to show the notification over.
         */
        public void showError(ATVpanel atvPanel) {
            // Shows only the message text, with no title, unlike the multifurcating dialog.
            atvPanel.showDialog(this.getMessage());
        }
}
