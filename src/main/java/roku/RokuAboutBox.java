/*
 * Shows a modal, non-resizable about dialog whose texts all come from the resource map for this
 * class and whose single button closes it. The constructor builds the labels and makes the close
 * button the default. The button gets its behaviour from the application framework's action map,
 * which binds the @Action method closeAboutBox by name. Closing through the window decoration
 * disposes the dialog directly instead.
 */
package roku;

import javax.swing.JFrame;

import org.jdesktop.application.Action;

/**
 * The application's about box: title, version, vendor and description
 * from RokuApp.properties, and a close button.
 */
public class RokuAboutBox extends javax.swing.JDialog {

    public RokuAboutBox(JFrame parent) {
        super(parent);
        initComponents();
        // As the default button, Enter presses it and so runs closeAboutBox through the bound
        // action.
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * The framework finds this method by its name for the action map lookup in initComponents;
     * renaming it breaks the close button's binding.
     */
    @Action
    public void closeAboutBox() {
        // Hides the dialog and releases its window, the same end state as the close box gives
        // through DISPOSE_ON_CLOSE.
        dispose();
    }

    private void initComponents() {

        closeButton = new javax.swing.JButton();
        javax.swing.JLabel appTitleLabel = new javax.swing.JLabel();
        javax.swing.JLabel versionLabel = new javax.swing.JLabel();
        javax.swing.JLabel appVersionLabel = new javax.swing.JLabel();
        javax.swing.JLabel vendorLabel = new javax.swing.JLabel();
        javax.swing.JLabel appVendorLabel = new javax.swing.JLabel();
        javax.swing.JLabel appDescLabel = new javax.swing.JLabel();

        // Closing with the window decoration disposes the dialog without going through
        // closeAboutBox.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(roku.RokuApp.class).getContext().getResourceMap(RokuAboutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        // While shown, a modal dialog blocks input to its parent frame.
        setModal(true);
        setName("aboutBox"); // NOI18N
        setResizable(false);

        // The action map is built for this instance, so the bound action runs closeAboutBox on
        // this dialog.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(roku.RokuApp.class).getContext().getActionMap(RokuAboutBox.class, this);
        // If no action exists under the key "closeAboutBox", get returns null and the button does
        // nothing.
        closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N

        // The title keeps the label's own font style, adds bold, and is 4 points larger than the
        // default size.
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(appTitleLabel.getFont().getStyle() | java.awt.Font.BOLD, appTitleLabel.getFont().getSize() + 4));
        appTitleLabel.setText(resourceMap.getString("appTitleLabel.text")); // NOI18N
        appTitleLabel.setName("appTitleLabel"); // NOI18N

        // Captions are bold versions of the default font; the values beside them stay plain.
        versionLabel.setFont(versionLabel.getFont().deriveFont(versionLabel.getFont().getStyle() | java.awt.Font.BOLD));
        versionLabel.setText(resourceMap.getString("versionLabel.text")); // NOI18N
        versionLabel.setName("versionLabel"); // NOI18N

        appVersionLabel.setText(resourceMap.getString("appVersionLabel.text")); // NOI18N
        appVersionLabel.setName("appVersionLabel"); // NOI18N

        vendorLabel.setFont(vendorLabel.getFont().deriveFont(vendorLabel.getFont().getStyle() | java.awt.Font.BOLD));
        vendorLabel.setText(resourceMap.getString("vendorLabel.text")); // NOI18N
        vendorLabel.setName("vendorLabel"); // NOI18N

        appVendorLabel.setText(resourceMap.getString("appVendorLabel.text")); // NOI18N
        appVendorLabel.setName("appVendorLabel"); // NOI18N

        appDescLabel.setText(resourceMap.getString("appDescLabel.text")); // NOI18N
        appDescLabel.setName("appDescLabel"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the title, description and caption/value rows align on the leading edge
        // between container gaps. The close button, added without its own alignment, sits at the
        // trailing edge. The caption and value columns are separated by a related gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(appTitleLabel, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(appDescLabel, javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(versionLabel)
                            .addComponent(vendorLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(appVersionLabel)
                            .addComponent(appVendorLabel)))
                    .addComponent(closeButton))
                .addContainerGap())
        );
        // Vertically the order is title, description, version row and vendor row, then a larger
        // unrelated gap before the button. Each caption/value pair shares a baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(appTitleLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(appDescLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(versionLabel)
                    .addComponent(appVersionLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(vendorLabel)
                    .addComponent(appVendorLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(closeButton)
                .addContainerGap())
        );

        // The dialog is sized once to the preferred sizes of its labels; with resizing off, that
        // size stays.
        pack();
    }

    private javax.swing.JButton closeButton;
}
