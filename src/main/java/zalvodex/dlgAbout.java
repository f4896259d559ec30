/*
 * Shows the application's title and version, read from PointsCounterMDI constants, in a dialog
 * that both the Close button and the window's close action dispose.
 */
package zalvodex;

import java.awt.Frame;

/** O aplikaci: nazev a verze */
public class dlgAbout extends javax.swing.JDialog {

    public dlgAbout(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Placement comes after initComponents because its pack sets the size that centering
        // depends on. A null parent centers the dialog on the screen.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        lTitle = new javax.swing.JLabel();
        lVersion = new javax.swing.JLabel();
        bClose = new javax.swing.JButton();

        // Closing the window disposes the dialog, the same as the Close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("O aplikaci");

        // The title uses a bold 18-point font so it stands out above the plain version label.
        lTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 18));
        lTitle.setText(PointsCounterMDI.TITLE);

        lVersion.setText(PointsCounterMDI.VERSION);

        bClose.setText("Zavrit");
        bClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The title and version are left-aligned; the Close button aligns to the trailing edge
        // below an 18-pixel gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lTitle)
                    .add(lVersion)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, bClose))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lTitle)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lVersion)
                .add(18, 18, 18)
                .add(bClose)
                .addContainerGap())
        );
        pack();
    }

    private javax.swing.JButton bClose;
    private javax.swing.JLabel lTitle;
    private javax.swing.JLabel lVersion;
}
