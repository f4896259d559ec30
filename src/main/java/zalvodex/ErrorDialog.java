/*
 * Shows a modal error window with a title label, a read-only wrapping message area and an OK
 * button. The constructor builds the components, fills in the texts, centres the window and
 * displays it. Because the dialog is modal, the constructor call itself blocks until OK or the
 * close box disposes the window.
 */
package zalvodex;

import java.awt.Frame;

/** Modalni okno s chybovym hlaseni, zobrazi se samo */
public class ErrorDialog extends javax.swing.JDialog {

    public ErrorDialog(Frame parent, String title, String message) {
        // Passing true makes the dialog modal, which is why setVisible below blocks.
        super(parent, true);
        initComponents();
        setTitle(title);
        lTitle.setText(title);
        taMessage.setText(message);
        // This runs after initComponents, whose pack gives the window the size used for centring.
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private void initComponents() {
        lTitle = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        taMessage = new javax.swing.JTextArea();
        bOk = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        taMessage.setColumns(40);
        taMessage.setEditable(false);
        // Word wrap is not enabled, so lines wrap by character and a long word may break in the
        // middle.
        taMessage.setLineWrap(true);
        taMessage.setRows(4);
        jScrollPane1.setViewportView(taMessage);

        bOk.setText("OK");
        bOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Disposing ends the modal wait and lets the constructor return.
                dispose();
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lTitle)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, bOk))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lTitle)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(bOk)
                .addContainerGap())
        );
        // Sizes the window from preferred sizes, including the 400 by 100 scroll pane.
        pack();
    }

    private javax.swing.JButton bOk;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lTitle;
    private javax.swing.JTextArea taMessage;
}
