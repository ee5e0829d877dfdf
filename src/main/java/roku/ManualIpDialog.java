/*
 * Collects a device address and port by hand in a modal dialog and reports back to the main view
 * when the dialog closes. The constructor builds the widgets and makes OK the default button.
 * Every close path goes through doClose: OK, Cancel, and the window's close box. doClose records
 * the status, disposes the window and then calls the view, so setMainView must be called before
 * the dialog can close. The getters read the live widgets, so the view can read them from that
 * callback once the status is set.
 */
package roku;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog that takes the address and port of a Roku device by hand
 * when discovery found none. However it is closed, it calls
 * RokuView.handleManualIpDone, which reads the return status and the values.
 */
public class ManualIpDialog extends javax.swing.JDialog {
    /** the dialog was cancelled or closed */
    public static final int RET_CANCEL = 0;
    /** the dialog was confirmed with OK */
    public static final int RET_OK = 1;

    /**
     * Starts as RET_CANCEL, so a status read before any button is pressed reports cancellation;
     * doClose overwrites it.
     */
    private int returnStatus = RET_CANCEL;
    /**
     * Null until setMainView is called; doClose would then throw NullPointerException after the
     * window is already disposed.
     */
    private RokuView mMainView;

    public ManualIpDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // With OK as the default button, pressing Enter in the address field confirms the dialog
        // with RET_OK.
        getRootPane().setDefaultButton(okButton);
    }

    public void setMainView(RokuView mainView) {
        mMainView = mainView;
    }

    public int getReturnStatus() {
        return returnStatus;
    }

    public String getIpAddress() {
        // Only surrounding whitespace is removed; the text is not otherwise checked, so an empty
        // or malformed address is returned as typed.
        return ipTextField.getText().trim();
    }

    /**
     * Roku's control port, 8060, unless the user changed it.
     */
    public int getIpPort() {
        // The spinner's model holds Integer values from 1 to 65535, so this cast always succeeds.
        return (Integer) portSpinner.getValue();
    }

    private void doClose(int retStatus) {
        // The status is stored before the view is called back, so the view's getReturnStatus sees
        // the result of this close.
        returnStatus = retStatus;
        setVisible(false);
        // dispose releases the window, but the components keep their contents, so the getters
        // still work from the callback on the next line.
        dispose();
        mMainView.handleManualIpDone();
    }

    private void initComponents() {

        javax.swing.JLabel messageLabel = new javax.swing.JLabel();
        javax.swing.JLabel ipLabel = new javax.swing.JLabel();
        javax.swing.JLabel portLabel = new javax.swing.JLabel();
        ipTextField = new javax.swing.JTextField();
        // Starts at 8060 and allows 1 to 65535 in steps of 1, the range of TCP port numbers.
        portSpinner = new javax.swing.JSpinner(new SpinnerNumberModel(8060, 1, 65535, 1));
        okButton = new javax.swing.JButton();
        javax.swing.JButton cancelButton = new javax.swing.JButton();

        // Texts are looked up by key in the resource map for this class, taken from the running
        // application's context, so the application instance must exist before this dialog is
        // built.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(roku.RokuApp.class).getContext().getResourceMap(ManualIpDialog.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setName("manualIpDialog"); // NOI18N
        // With DO_NOTHING_ON_CLOSE the close box does not hide the window by itself; the listener
        // below routes it through doClose so the view is still told, as a cancellation.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                doClose(RET_CANCEL);
            }
        });

        messageLabel.setText(resourceMap.getString("messageLabel.text")); // NOI18N
        messageLabel.setName("messageLabel"); // NOI18N
        ipLabel.setText(resourceMap.getString("ipLabel.text")); // NOI18N
        ipLabel.setName("ipLabel"); // NOI18N
        portLabel.setText(resourceMap.getString("portLabel.text")); // NOI18N
        portLabel.setName("portLabel"); // NOI18N
        ipTextField.setColumns(15);
        ipTextField.setName("ipTextField"); // NOI18N
        // The "#" pattern shows the port without grouping separators, so 8060 is not displayed as
        // 8,060.
        portSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(portSpinner, "#"));
        portSpinner.setName("portSpinner"); // NOI18N

        okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(evt -> doClose(RET_OK));
        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(evt -> doClose(RET_CANCEL));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(messageLabel)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(ipLabel)
                    .addComponent(portLabel))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(ipTextField)
                    .addComponent(portSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(okButton)
                .addComponent(cancelButton))
        );
        // Links the widths of OK and Cancel so both buttons are the same size.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, okButton, cancelButton);
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(messageLabel)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(ipLabel)
                .addComponent(ipTextField))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(portLabel)
                .addComponent(portSpinner))
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(okButton)
                .addComponent(cancelButton))
        );

        // Sizes the dialog to the layout's preferred sizes; it is given no fixed size anywhere.
        pack();
    }

    private javax.swing.JTextField ipTextField;
    private javax.swing.JSpinner portSpinner;
    private javax.swing.JButton okButton;
}
