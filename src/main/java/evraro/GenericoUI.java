/*
 * Builds a modal, undecorated dialog whose input fields are generated at run time from a
 * GenericForm, one labelled row per item, and writes the edited values back into those items. The
 * constructor creates the fixed window frame, then initVentana wires dragging, the data controller
 * and the title, then drawComponents picks a control for each item by the first letter of its type
 * and registers it in lstControls under the item id. The FocusMan and AyuEvent listeners and the
 * accept path all find controls through that shared map. On accept, updateValues copies every
 * control into its item and chkOK validates, and the old values are put back if validation fails.
 */
package evraro;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import opus.domain.OpusParameters;
import opus.domain.ui.GenericForm;
import opus.domain.ui.GenericFormItem;
import opus.ui.components.IMetadataInf;
import opus.ui.components.ITextFieldOpus;
import opus.ui.components.JImagePanel;
import opus.ui.components.JOpusAccount;
import opus.ui.components.JOpusArticle;
import opus.ui.components.JOpusButton;
import opus.ui.components.JOpusCalendar;
import opus.ui.components.JOpusCheckBox;
import opus.ui.components.JOpusComboBox;
import opus.ui.components.JOpusDecimal;
import opus.ui.components.JOpusInteger;
import opus.ui.components.JOpusText;
import opus.ui.listeners.MoveMouseListener;
import opus.ui.tools.StandardHelp;
import opus.ws.persistence.OpusBasicController;

import utiles.StrUtils;

/**
 * Clase que genera un GenericoUI en función de una estructura con definición de los campos y
 * tipos 
 * 
 */
public class GenericoUI extends javax.swing.JDialog {

    /**
     * Parametros del sistema
     */
    private OpusParameters params;
    /**
     * Estructura base
     */
    private GenericForm formStruc;

    /**
     * Created in initVentana from the system parameters and closed by the windowClosed listener,
     * so it is only usable between construction and dispose; FocusMan and checkGreaterThan-related
     * lookups call it for key descriptions.
     */
    private OpusBasicController basicController;
    /**
     * Posicion inicial del contenido de los componenetes, referido a X 
     */
    private int posini=220;
    /**
     * Altura de los componentes
     */
    private int alto=25;
    /**
     * Ancho de los componentes
     */
    private int largo=200;
    /**
     * Factor multiplicador en dirección Y
     */
    private int multi=30;
    /**
     * Punto de inicio del primer componente
     */
    private int inix=50;
    /**
     * Elemento HashMap que relaciona los componentes con los campos
     */
    private HashMap<String, Object>lstControls =new HashMap<String, Object>();
    
    /**
     * Y coordinate of the row being drawn, written by drawComponents before each dibujo call and
     * read by all of them, so those methods are only valid inside that loop.
     */
    private int lastY;
    
    /**
     * The order matters: initComponents creates the panels and labels that initVentana and
     * drawComponents use, and setVisible comes last so the fields exist before the dialog is
     * shown; with modal true the constructor does not return until the dialog is disposed.
     */
    public GenericoUI(java.awt.Frame parent, boolean modal,OpusParameters params,GenericForm formStruc) throws Exception{
        super(parent, modal);
        this.params=params;
        this.formStruc=formStruc;
        initComponents();
        initVentana();
        //Dibuja los campos que se muestran en el formulario        
        drawComponents(this.formStruc.getItems());
        // For a modal dialog this call blocks until accept, cancel or the X button disposes the
        // window, so on return the form items already hold either the accepted values or their
        // previous ones.
        setVisible(true);
    }

    /**
     * Needs pnlTitulo and lblTitulo from initComponents and formStruc from the constructor; a
     * failure creating the controller propagates out of the constructor as an Exception.
     */
    private void initVentana() throws Exception
    {
      // Para mover la ventana
      MoveMouseListener mm = new MoveMouseListener(pnlTitulo);
      // The same listener must receive both press and motion events so it can track the drag
      // offset from the title bar, since the dialog is undecorated and has no native title bar to
      // drag.
      pnlTitulo.addMouseListener(mm);
      pnlTitulo.addMouseMotionListener(mm);
      // Passing null centres the dialog on the screen rather than on the parent frame.
      setLocationRelativeTo(null);
      basicController = new OpusBasicController(params);
      // Al cerrar la ventana se cierra su conexión
      addWindowListener(new java.awt.event.WindowAdapter() {
          public void windowClosed(java.awt.event.WindowEvent e) {
              try {
                  basicController.close();
              } catch (Exception ex) {
                  ex.printStackTrace();
              }
          }
      });

      // Colocamos el título
      setTitle(formStruc.getTitle());  
      // Replaces the placeholder text set on lblTitulo in initComponents with the form's own
      // title.
      lblTitulo.setText(formStruc.getTitle());
    }
    
    /**
     * Método para crear los componentes. El tipo de componte depende de
     * getType() de cada elemento
     * 
     * @param items Elementos para los que se tienen que crear componentes
     */
    private void drawComponents(ArrayList<GenericFormItem>items)
    {        
        // Row position depends only on the item index, so the rows follow the list order and an
        // item that draws no control still takes up a row.
        for (int i=0;i<items.size();i++)
        {
            // Rows start at y = 50 and are 30 pixels apart: item 0 sits at y = 50, item 3 at 50 +
            // 30 * 3 = 140.
            lastY=this.inix+this.multi*i;
            /**
             * Etiqueta que se muestra delante del campo, indicando el nombre del mismo
             */
            JLabel lbl= new JLabel(items.get(i).getLabel());
            // The label is 160 pixels wide starting at x = 50, ending at 210, just before the
            // controls that start at posini = 220.
            lbl.setBounds(this.inix,lastY, 160, 15);
            this.pnlComponentes.add(lbl);
            // Only the first letter of the type is used, so "Texto" and "T" both select a text
            // field; an empty type string makes charAt(0) throw StringIndexOutOfBoundsException
            // and stops the drawing.
            char tipo=items.get(i).getType().charAt(0);
            // A fresh FocusMan per row; it keeps no state, so each one behaves the same and reads
            // everything from the component that lost focus.
            FocusMan fm = new FocusMan();
            // A letter outside C, N, T, F, A and B falls through with no default, leaving only the
            // label and no entry in lstControls, so updateValues and vacios will not see a control
            // for that item.
            switch (tipo)
            {
                    case 'C' ://cuenta
                    {
                        dibujoJOpusAccount(items, i, fm);
                        break;
                    }
                    case 'N' :
                    {
                        // Zero decimals selects the integer field; any other value, including a
                        // negative one, selects the decimal field.
                        if (items.get(i).getDecimales()==0)
                        {
                            dibujoJOpusInteger(items, i, fm);
                        }
                        else
                        {
                            dibujoJOpusDecimal( items, i, fm);
                        }
                        break;
                    }
                    case 'T' ://texto o combo box si el campo tiene restricciones
                    {
                        dibujoJOpusText(items, i, fm);
                        break;
                    }
                    case 'F' ://fecha con formato ddmmyyyy
                    {
                        dibujoJOpusCalendar(items,i,fm);
                        break;
                    }
                    case 'A' ://artículo
                    {
                        dibujoJOpusArticle(items,i,fm);
                        break;
                    }
                    case 'B':
                    {
                        dibujoJOpusCheckBox(items,i,fm);
                        break;
                    }
            } 
        }
        
    }


    /**
     * Account field of fixed width; it also receives the item index as its action command and,
     * when getAddDsc is true, a read-only description field and a help button on the same row.
     */
    private void dibujoJOpusAccount(ArrayList<GenericFormItem> items, int i, FocusMan fm) {
        // Account fields ignore the item length and always use 100 pixels, which also fixes where
        // the description and help button go.
        this.largo = 100;
                        JOpusAccount acc = new JOpusAccount();
                        acc.setBounds(this.posini,lastY,this.largo,this.alto);
                        acc.setEnabled(items.get(i).getEnabled());
                        acc.setFormItem(items.get(i));
                        acc.addFocusListener(fm);
                        acc.setText(items.get(i).getValue());
                        acc.setActionCommand(String.valueOf(i));
                        String metaId = items.get(i).getIdItem();
                        acc.setName(items.get(i).getLabel());
                        lstControls.put(metaId,acc );
                        this.pnlComponentes.add(acc);
                        // The description field is disabled so the user cannot type in it, and the
                        // black disabled text colour keeps its content readable; it is filled by
                        // FocusMan and AyuEvent through setRelatedDescription.
                        if (items.get(i).getAddDsc())
                        {
                            JOpusText txtDsc = new JOpusText();
                            // With posini 220 and largo 100, the description starts at 220 + 100 +
                            // 5 = 325 and is 300 wide, so the help button at 220 + 100 + 310 = 630
                            // sits 5 pixels after it.
                            txtDsc.setBounds(posini+largo+5,this.lastY,300,this.alto);
                            txtDsc.setEnabled(false);
                            txtDsc.setDisabledTextColor(Color.black);
                            txtDsc.setActionCommand(String.valueOf(i));
                            this.pnlComponentes.add(txtDsc);
                            acc.setRelatedDescription(txtDsc);
                            JOpusButton btnAyu = new JOpusButton();
                            btnAyu.setBounds(posini+largo+310,this.lastY, 25, 25);
                            // The item id must be a decimal integer or Integer.valueOf throws
                            // NumberFormatException; AyuEvent turns the number back into a String
                            // to find the control, so an id written as "07" would be looked up as
                            // "7".
                            btnAyu.setMetadataId(Integer.valueOf(metaId));
                            java.awt.Image icon=Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/lupa.png"));
                            btnAyu.setIcon(new ImageIcon(icon));
                            AyuEvent ayu =new AyuEvent();
                            btnAyu.addActionListener(ayu);
                            pnlComponentes.add(btnAyu);
                     }
    }
    
    
    
    /**
     * Date field shown as day/month/year with slashes, while item values are stored as eight
     * digits day-month-year with no separators, the same pattern updateValues writes back.
     */
    private void dibujoJOpusCalendar(ArrayList<GenericFormItem> items, int i, FocusMan fm) {
        SimpleDateFormat sdf=new SimpleDateFormat("ddMMyyyy");
        this.largo = 140;
                        JOpusCalendar calen = new JOpusCalendar();
                        calen.setBounds(this.posini,lastY,this.largo,this.alto);
                        calen.setEnabled(items.get(i).getEnabled());
                        calen.setDateFormatString("dd/MM/yyyy");
                        calen.setFormItem(items.get(i));
                        calen.addFocusListener(fm);
                        calen.setName(items.get(i).getLabel());
                        try {
                            // An empty or unparsable value throws inside parse and is swallowed,
                            // leaving the calendar without a date; updateValues then writes an
                            // empty string for it.
                            calen.setDate(sdf.parse(items.get(i).getValue()));
                        } catch (Exception e) {
                            //el error no se trata por que en  el caso de no tener fecha no se manda
                        }
                        lstControls.put(items.get(i).getIdItem(),calen);
                    this.pnlComponentes.add(calen);
    }

    /**
     * Check box with a fixed 200 pixel width; its initial state is not taken from the item value
     * here, and updateValues writes "S" or "N" back from it.
     */
    private void dibujoJOpusCheckBox(ArrayList<GenericFormItem> items, int i, FocusMan fm) {
        this.largo = 200;
                                            JOpusCheckBox chk = new JOpusCheckBox();
                                            chk.setBounds(this.posini, lastY, this.largo, this.alto);
                                            chk.setEnabled(items.get(i).getEnabled());
                                            chk.setFormItem(items.get(i));
                                            chk.setName(items.get(i).getLabel());
                                            lstControls.put(items.get(i).getIdItem(), chk);
                                            chk.addFocusListener(fm);
                                            this.pnlComponentes.add(chk);

    }

    /**
     * Decimal field limited to getLength characters and getDecimales digits after the separator,
     * formatted with grouping.
     */
    private void dibujoJOpusDecimal(ArrayList<GenericFormItem> items, int i, FocusMan fm) {
        // Width grows ten pixels per allowed character plus 20: a length of 8 gives 8 * 10 + 20 =
        // 100 pixels.
        this.largo = items.get(i).getLength()*10+20;
                                            JOpusDecimal txtdec = new JOpusDecimal();
                                            txtdec.setBounds(this.posini,lastY, this.largo, this.alto);
                                            txtdec.setEnabled(items.get(i).getEnabled());
                                            txtdec.setMaxCharacters(items.get(i).getLength());
                                            txtdec.setMaxDecim(items.get(i).getDecimales());
                                            txtdec.setFormItem(items.get(i));
                                            txtdec.setText(items.get(i).getValue());
                                            txtdec.setName(items.get(i).getLabel());
                                            // The pattern is "#,##0." followed by one zero per
                                            // decimal, so 2 decimals give "#,##0.00", always
                                            // showing two digits after the separator and grouping
                                            // thousands.
                                            String estrfor="#,##0.";
                                            estrfor =estrfor+StrUtils.dupeString("0",items.get(i).getDecimales());
                                            txtdec.setFormatterFactory(new DefaultFormatterFactory (new NumberFormatter(new DecimalFormat(estrfor))));

                                            txtdec.addFocusListener(fm);
                                            lstControls.put(items.get(i).getIdItem(),txtdec );
                                            this.pnlComponentes.add(txtdec);

    }

    /**
     * Integer field sized like the decimal one; when getAddDsc is true it gets the same
     * description field and help button pair as the account field, positioned from the
     * length-based width.
     */
    private void dibujoJOpusInteger(ArrayList<GenericFormItem> items, int i, FocusMan fm) {
        this.largo = items.get(i).getLength()*10+20;
                                            JOpusInteger txtint = new JOpusInteger();
                                            txtint.setBounds(this.posini,lastY, this.largo, this.alto);
                                            txtint.setEnabled(items.get(i).getEnabled());
                                            txtint.setMaxCharacters(items.get(i).getLength());
                                            txtint.setFormItem(items.get(i));
                                            txtint.addFocusListener(fm);
                                            txtint.setText(items.get(i).getValue());
                                            txtint.setName(items.get(i).getLabel());
                                            lstControls.put(items.get(i).getIdItem(),txtint );
                                            this.pnlComponentes.add(txtint);
                                            if (items.get(i).getAddDsc())
                                            {
                                                JOpusText txtDsc = new JOpusText();
                                                txtDsc.setBounds(posini+largo+5,this.lastY,300,this.alto);
                                                txtDsc.setEnabled(false);
                                                txtDsc.setDisabledTextColor(Color.black);
                                                // Read here, only inside the description branch,
                                                // because the help button is the only user of the id
                                                // in this method.
                                                String metaId = items.get(i).getIdItem();

                                                txtDsc.setActionCommand(String.valueOf(i));
                                                this.pnlComponentes.add(txtDsc);
                                                txtint.setRelatedDescription(txtDsc);
                                                JOpusButton btnAyu = new JOpusButton();
                                                btnAyu.setBounds((posini+largo+310), this.lastY,25, 25);
                                                btnAyu.setMetadataId(Integer.valueOf(metaId));
                                                java.awt.Image icon=Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/lupa.png"));
                                                btnAyu.setIcon(new ImageIcon(icon));
                                                AyuEvent ayu =new AyuEvent();
                                                btnAyu.addActionListener(ayu);
                                                pnlComponentes.add(btnAyu);
                                         }

    }

    /**
     * Draws a free text field when the item has no restriction list, or a combo box of the allowed
     * values otherwise.
     */
    private void dibujoJOpusText(ArrayList<GenericFormItem> items, int i, FocusMan fm) {
        largo = (items.get(i)).getLength()*10+20;
                        // An empty restriction or "!" means free text; "!" also marks the field as
                        // mandatory for vacios, so any other value is treated as a list of allowed
                        // options.
                        if (items.get(i).getRest().equals("") || items.get(i).getRest().equals("!"))
                        {
                            JOpusText txt = new JOpusText();
                            txt.setBounds(this.posini,lastY, this.largo, this.alto);
                            txt.setEnabled(items.get(i).getEnabled());
                            txt.setMaxCharacters(items.get(i).getLength());
                            txt.setFormItem(items.get(i));
                            txt.addFocusListener(fm);
                            txt.setName(items.get(i).getLabel());
                            txt.setText(items.get(i).getValue());
                            String metaId = items.get(i).getIdItem();
                            lstControls.put(metaId,txt );
                            
                            this.pnlComponentes.add(txt);
                            if (items.get(i).getAddDsc())
                            {
                                JOpusText txtDsc = new JOpusText();
                                txtDsc.setBounds(posini+largo+5,this.lastY,300,this.alto);
                                txtDsc.setEnabled(false);
                                txtDsc.setDisabledTextColor(Color.black);
                              
                                txtDsc.setActionCommand(String.valueOf(i));
                                
                                this.pnlComponentes.add(txtDsc);

                                txt.setRelatedDescription(txtDsc);
                                JOpusButton btnAyu = new JOpusButton();
                                btnAyu.setBounds((posini+largo+310), this.lastY,25, 25);
                                btnAyu.setMetadataId(Integer.valueOf(metaId));
                                java.awt.Image icon=Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/lupa.png"));
                                btnAyu.setIcon(new ImageIcon(icon));
                                AyuEvent ayu =new AyuEvent();
                                btnAyu.addActionListener(ayu);
                                pnlComponentes.add(btnAyu);
                         }
                        }
                         else
                        {
                            //produce combo box
                            String laLista[]=items.get(i).getRest().split("\\|");
                            // The restriction string is split on the literal "|" (escaped because
                            // split takes a regular expression), so "A|B|C" gives three options;
                            // one Restriction wraps each.
                            Restriction resti[] =new Restriction[laLista.length];
                            for (int j=0;j<laLista.length;j++)
                            {
                                resti[j]=new Restriction(laLista[j]);
                            }
                            JOpusComboBox jc=new JOpusComboBox(resti);
                            // Preselects the current value's position in the list, falling back to
                            // the first option when it is absent: with "A|B|C", value "B" selects
                            // index 1 and value "Z" makes indexOf return -1, raised to 0.
                            jc.setSelectedIndex(Math.max(0, java.util.Arrays.asList(laLista).indexOf(items.get(i).getValue())));
                            jc.setBounds(this.posini,lastY, this.largo, this.alto);
                            jc.setEnabled(items.get(i).getEnabled());
                            jc.setName(items.get(i).getLabel());
                            // The combo box gets no focus listener and no form item, so FocusMan
                            // and checkGreaterThan ignore it; only updateValues reads it, via its
                            // selected item.
                            this.lstControls.put(items.get(i).getIdItem(),jc);
                            
                            this.pnlComponentes.add(jc);

                        }

    }    
    /**
     * Dibuja el componente de artículo, o un combo box si el campo tiene restricciones
     * @param items 
     */
    private void dibujoJOpusArticle(ArrayList<GenericFormItem> items, int i, FocusMan fm) {
        // Article width and maximum length come from the system parameters rather than the item,
        // so every article field is the same size: an article length of 15 gives 15 * 10 + 20 =
        // 170 pixels.
        largo = params.getLart()*10+20;
                        if (items.get(i).getRest().equals("") || items.get(i).getRest().equals("!"))
                        {
                            JOpusArticle txt = new JOpusArticle();
                            txt.setBounds(this.posini,lastY, this.largo, this.alto);
                            txt.setEnabled(items.get(i).getEnabled());
                            txt.setMaxCharacters(params.getLart());
                            // Whether articles are numeric is also a system-wide setting from
                            // params, applied to every article field.
                            txt.setArticleNumeric(params.isArtNum());
                            txt.setFormItem(items.get(i));
                            txt.addFocusListener(fm);
                            txt.setName(items.get(i).getLabel());
                            txt.setText(items.get(i).getValue());
                            String metaId = items.get(i).getIdItem();
                            lstControls.put(metaId,txt );
                            
                            this.pnlComponentes.add(txt);
                            if (items.get(i).getAddDsc())
                            {
                                JOpusText txtDsc = new JOpusText();
                                txtDsc.setBounds(posini+largo+5,this.lastY,300,this.alto);
                                txtDsc.setEnabled(false);
                                txtDsc.setDisabledTextColor(Color.black);
                              
                                txtDsc.setActionCommand(String.valueOf(i));
                                
                                this.pnlComponentes.add(txtDsc);

                                txt.setRelatedDescription(txtDsc);
                                JOpusButton btnAyu = new JOpusButton();
                                btnAyu.setBounds((posini+largo+310), this.lastY,25, 25);
                                btnAyu.setMetadataId(Integer.valueOf(metaId));
                                java.awt.Image icon=Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/lupa.png"));
                                btnAyu.setIcon(new ImageIcon(icon));
                                AyuEvent ayu =new AyuEvent();
                                btnAyu.addActionListener(ayu);
                                pnlComponentes.add(btnAyu);
                         }
                        }
                         else
                        {
                            //produce combo box
                            String laLista[]=items.get(i).getRest().split("\\|");
                            Restriction resti[] =new Restriction[laLista.length];
                            for (int j=0;j<laLista.length;j++)
                            {
                                resti[j]=new Restriction(laLista[j]);
                            }
                            JOpusComboBox jc=new JOpusComboBox(resti);
                            // Same preselection rule as in dibujoJOpusText: the value's position
                            // in the split list, or the first option when it is not found.
                            jc.setSelectedIndex(Math.max(0, java.util.Arrays.asList(laLista).indexOf(items.get(i).getValue())));
                            jc.setBounds(this.posini,lastY, this.largo, this.alto);
                            jc.setEnabled(items.get(i).getEnabled());
                            jc.setName(items.get(i).getLabel());
                            this.lstControls.put(items.get(i).getIdItem(),jc);
                            
                            this.pnlComponentes.add(jc);

                        }

    }    
    
    /**
     * Actualiza los valores de la clase struc con los valores contenidos en la ventana
     */
    private void updateValues()
    {
        SimpleDateFormat sd;
        // Walks the items, not the map, so every item is visited once; items with no control
        // (unknown type letter) get a null lookup that matches none of the instanceof tests and
        // keep their value.
        for (GenericFormItem item : formStruc.getItems())
        {
            
           
                Object mapeo=lstControls.get(item.getIdItem());
                // es un ITextFieldOpus
                if (mapeo instanceof ITextFieldOpus)
                {
                    // Text, account, integer, decimal and article fields are all handled through
                    // ITextFieldOpus and read as the raw displayed text, so decimals are stored
                    // with their formatting characters.
                    item.setValue(((javax.swing.JFormattedTextField)mapeo).getText());
                }
                else
                {                    
                    if (mapeo instanceof JOpusCalendar)
                    {
                            sd=new SimpleDateFormat("ddMMyyyy"); //formato de la fecha
                            // A calendar with no date yields an empty string instead of a
                            // formatted date, which vacios will treat as empty.
                            if (((JOpusCalendar) mapeo).getDate()==null)
                                    item.setValue("");
                            else
                                item.setValue(sd.format(((JOpusCalendar) mapeo).getDate()));
                    }
                    else {
                            if (mapeo instanceof JCheckBox)
                        {
                                // Check boxes are stored as "S" when selected and "N" otherwise.
                                String valor="N";
                            if (((JCheckBox)mapeo).isSelected())
                                valor="S";
                            item.setValue(valor);
                        }
                            else if (mapeo instanceof JOpusComboBox)
                                item.setValue(((JOpusComboBox)mapeo).getSelectedItem().toString());

                    }
                }
        }
    }

    /**
     * Verifica que no hayan campos vacíos, y que sean mayores que el inicial del rango si procede
     * @return false si algún campo no es correcto
     */
    private boolean chkOK()
    {
        // Relies on updateValues having run, since both checks read item values or current control
        // text.
        boolean ok=true;
        // The range check runs only after all mandatory fields pass, so the user sees at most the
        // single empty-field message before any range messages.
        ok=vacios();
        if (ok)
        {
            ok=checkGreaterThan();
        }
        return ok;
    }

    
    
    /**
     * Valida si el componente es mayor al componente indicado por 'greatthan' si lo hay
     * @return true si validó o no hay validación que hacer
     */
    private boolean checkGreaterThan()
    {
        boolean oki=true;
        // Iterates the HashMap, so when several ranges fail their messages appear in no fixed
        // order; each failing field shows its own message and none stops the loop.
        for (String key: this.lstControls.keySet())
        {
            JComponent controlador=(JComponent)lstControls.get(key);
            
            if (controlador instanceof ITextFieldOpus)
            {
                JFormattedTextField jte=(JFormattedTextField)controlador;
                // getGreatThan holds the id of the control that starts the range; this field is
                // its end and must not be smaller.
                String gt=((IMetadataInf)jte).getFormItem().getGreatThan();
                if (gt!=null && !gt.trim().equals(""))
                {
                    // The referenced id must name a text-like control present in lstControls; that
                    // control is cast directly to JFormattedTextField.
                    JFormattedTextField jteInicio=(JFormattedTextField)this.lstControls.get(gt);
                    if (inicioMayor(jteInicio, jte))
                    {
                        JOptionPane.showMessageDialog(null, "Campo menor al inicial "+jte.getName(),"Validación",JOptionPane.INFORMATION_MESSAGE);
                        oki=false;
                    }
                }
            }
        }
        return oki;
    }

    /**
     * Indica si el inicio del rango es mayor que su fin: como números en los campos numéricos
     * con valor, como texto en los demás
     */
    private boolean inicioMayor(JFormattedTextField inicio, JFormattedTextField fin)
    {
        // Numeric comparison is used only when the end field is an integer or decimal field and
        // both texts are non-empty; otherwise control goes to the text comparison below.
        if ((fin instanceof JOpusInteger || fin instanceof JOpusDecimal) && !inicio.getText().equals("") && !fin.getText().equals(""))
        {
            try {
                // NumberFormat.getInstance uses the default locale, so grouping and decimal
                // separators are read the same way the user sees them, and "1.234,5" or "1,234.5"
                // parse according to that locale.
                java.text.NumberFormat nf=java.text.NumberFormat.getInstance();
                return nf.parse(inicio.getText()).doubleValue()>nf.parse(fin.getText()).doubleValue();
            } catch (java.text.ParseException ex) {
                //no es un número: se compara como texto
            }
        }
        // Text comparison is lexicographic: "9" against "10" is greater as text, since '9' comes
        // after '1', but not as numbers, which is why numeric fields go through the parse above.
        return inicio.getText().compareTo(fin.getText())>0;
    }
    
    
    
    
    
    /**
     * Versión restrictiva
     * Valida si los datos introducidos están en la tabla SQL que indiquen en
     * código
     * @return true si validó o no hay validación que hacer
     */
    private boolean checkRestrict()
    {
        boolean oki=true;
        for (String key: this.lstControls.keySet())
        {
            JComponent controlador=(JComponent)lstControls.get(key);    
            if (controlador instanceof ITextFieldOpus)
            {
                JFormattedTextField jte=(JFormattedTextField)controlador;
                String tabla=((IMetadataInf)jte).getFormItem().getTable();
                
                String mascara=((IMetadataInf)jte).getFormItem().getMask();
                boolean restr=((IMetadataInf)jte).getFormItem().getInputRest();
                if (restr && !tabla.equals("")) 
                {
                    try {
                        String lades=basicController.getDescripcionDeClave(tabla,jte.getText(),mascara,"0001");

                        if (lades==null) //no existe el valor
                        { 
                            JOptionPane.showMessageDialog(null, "Valor inexistente", "Atención", JOptionPane.WARNING_MESSAGE);
                            jte.setText("");
                            ((ITextFieldOpus)jte).getRelatedDescription().setText("");
                        } 
                        
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(null, ex.getMessage(), "Atención", JOptionPane.WARNING_MESSAGE);
                        ex.printStackTrace();
                        jte.setText("");
                        ((ITextFieldOpus)jte).getRelatedDescription().setText("");
                    }
                }
            }
        }
        return oki;
    }
    
    
    /**
     * Verifica que no haya valores vacíos para campos obligatorios
     * @return False si hay algún campo vacío no permitido
     */
    private boolean vacios()
    {
        // Stops at the first mandatory item, marked by a restriction of "!", whose value is empty,
        // after telling the user and moving focus to its control.
        boolean ok=true;
        for (GenericFormItem item : formStruc.getItems())            
        {
            // Checks the item values filled in by updateValues, not the controls directly, so a
            // date with no date set or a blank text field both count as empty.
            if (item.getRest().equals("!") && item.getValue().equals(""))
            {
                JOptionPane.showMessageDialog(null, "Campo "+item.getLabel()+" no puede estar vacio", 
                        "Validacion", JOptionPane.INFORMATION_MESSAGE);
                // Assumes the mandatory item has a registered control; the id lookup returns null
                // for an item whose type drew none.
                JComponent mapeo=(JComponent)lstControls.get(item.getIdItem());
                mapeo.requestFocus();
                ok=false;
                break;
            } 
        }       
        return ok;
    }
    
    
    
    
    
       /**
        * Builds the fixed frame: a black title bar with logo, title and close button at the top,
        * the accept and cancel buttons at the bottom, and pnlComponentes in the centre, where
        * drawComponents later places the generated rows at absolute coordinates.
        */
       @SuppressWarnings("unchecked")
    private void initComponents() {

        pnlTitulo = new javax.swing.JPanel();
        pnlCerrar = new javax.swing.JPanel();
        btnCerrar = new javax.swing.JButton();
        pnlLogo = new JImagePanel();
        pnlLblTitulo = new javax.swing.JPanel();
        lblTitulo = new javax.swing.JLabel();
        pnlPie = new javax.swing.JPanel();
        pnlBotones = new javax.swing.JPanel();
        btnAceptar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        pnlPieIzquierda = new javax.swing.JPanel();
        pnlPieCentro = new javax.swing.JPanel();
        pnlComponentes = new javax.swing.JPanel();

        // DISPOSE_ON_CLOSE makes closing the window release it, which triggers the windowClosed
        // listener that closes the controller.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(800, 580));
        // Without native decorations the dialog has no system title bar, which is why pnlTitulo
        // gets a drag listener and its own close button.
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(800, 580));

        pnlTitulo.setBackground(Color.black);
        pnlTitulo.setBorder(javax.swing.BorderFactory.createLineBorder(Color.black));
        pnlTitulo.setMinimumSize(new java.awt.Dimension(800, 30));
        pnlTitulo.setPreferredSize(new java.awt.Dimension(800, 30));
        pnlTitulo.setLayout(new java.awt.BorderLayout());

        pnlCerrar.setOpaque(false);
        pnlCerrar.setPreferredSize(new java.awt.Dimension(60, 28));
        pnlCerrar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

        btnCerrar.setBackground(new java.awt.Color(153, 153, 153));
        btnCerrar.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 10)); // NOI18N
        btnCerrar.setText("X");
        btnCerrar.setFocusable(false);
        btnCerrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCerrarActionPerformed(evt);
            }
        });
        pnlCerrar.add(btnCerrar);

        pnlTitulo.add(pnlCerrar, java.awt.BorderLayout.LINE_END);

        pnlLogo.setImgName("cuboT.png");
        pnlLogo.setPreferredSize(new java.awt.Dimension(30, 28));

        javax.swing.GroupLayout pnlLogoLayout = new javax.swing.GroupLayout(pnlLogo);
        pnlLogo.setLayout(pnlLogoLayout);
        pnlLogoLayout.setHorizontalGroup(
            pnlLogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 30, Short.MAX_VALUE)
        );
        pnlLogoLayout.setVerticalGroup(
            pnlLogoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 28, Short.MAX_VALUE)
        );

        pnlTitulo.add(pnlLogo, java.awt.BorderLayout.LINE_START);

        pnlLblTitulo.setOpaque(false);

        java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 1);
        flowLayout1.setAlignOnBaseline(true);
        pnlLblTitulo.setLayout(flowLayout1);

        lblTitulo.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 24)); // NOI18N
        lblTitulo.setForeground(Color.white);
        // Placeholder text only; initVentana replaces it with the form title.
        lblTitulo.setText("        Ordenes de compra abiertas");
        pnlLblTitulo.add(lblTitulo);

        pnlTitulo.add(pnlLblTitulo, java.awt.BorderLayout.CENTER);

        getContentPane().add(pnlTitulo, java.awt.BorderLayout.NORTH);

        pnlPie.setBorder(javax.swing.BorderFactory.createLineBorder(Color.black));
        pnlPie.setMinimumSize(new java.awt.Dimension(800, 50));
        pnlPie.setPreferredSize(new java.awt.Dimension(800, 50));
        pnlPie.setLayout(new java.awt.BorderLayout());

        pnlBotones.setPreferredSize(new java.awt.Dimension(250, 48));
        pnlBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 12));

        btnAceptar.setBackground(Color.black);
        btnAceptar.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        btnAceptar.setForeground(Color.white);
        btnAceptar.setText("Aceptar");
        btnAceptar.setPreferredSize(new java.awt.Dimension(90, 25));
        btnAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAceptarActionPerformed(evt);
            }
        });
        pnlBotones.add(btnAceptar);

        btnCancelar.setBackground(Color.black);
        btnCancelar.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        btnCancelar.setForeground(Color.white);
        btnCancelar.setText("Cancelar");
        btnCancelar.setPreferredSize(new java.awt.Dimension(90, 25));
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });
        pnlBotones.add(btnCancelar);

        pnlPie.add(pnlBotones, java.awt.BorderLayout.LINE_END);

        javax.swing.GroupLayout pnlPieIzquierdaLayout = new javax.swing.GroupLayout(pnlPieIzquierda);
        pnlPieIzquierda.setLayout(pnlPieIzquierdaLayout);
        pnlPieIzquierdaLayout.setHorizontalGroup(
            pnlPieIzquierdaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        pnlPieIzquierdaLayout.setVerticalGroup(
            pnlPieIzquierdaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 48, Short.MAX_VALUE)
        );

        pnlPie.add(pnlPieIzquierda, java.awt.BorderLayout.LINE_START);

        javax.swing.GroupLayout pnlPieCentroLayout = new javax.swing.GroupLayout(pnlPieCentro);
        pnlPieCentro.setLayout(pnlPieCentroLayout);
        pnlPieCentroLayout.setHorizontalGroup(
            pnlPieCentroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 521, Short.MAX_VALUE)
        );
        pnlPieCentroLayout.setVerticalGroup(
            pnlPieCentroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 48, Short.MAX_VALUE)
        );

        pnlPie.add(pnlPieCentro, java.awt.BorderLayout.CENTER);

        getContentPane().add(pnlPie, java.awt.BorderLayout.SOUTH);

        pnlComponentes.setBorder(javax.swing.BorderFactory.createLineBorder(Color.black));
        pnlComponentes.setMinimumSize(new java.awt.Dimension(800, 500));
        pnlComponentes.setPreferredSize(new java.awt.Dimension(800, 500));

        javax.swing.GroupLayout pnlComponentesLayout = new javax.swing.GroupLayout(pnlComponentes);
        pnlComponentes.setLayout(pnlComponentesLayout);
        pnlComponentesLayout.setHorizontalGroup(
            pnlComponentesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 871, Short.MAX_VALUE)
        );
        pnlComponentesLayout.setVerticalGroup(
            pnlComponentesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 498, Short.MAX_VALUE)
        );

        getContentPane().add(pnlComponentes, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Setting formStruc to null before dispose marks the dialog as closed without accepting,
     * leaving the item values untouched because updateValues never ran.
     */
    private void btnCerrarActionPerformed(java.awt.event.ActionEvent evt) {
        this.formStruc=null;
        this.dispose();
    }

    /**
     * Same exit as the close button: the form reference is dropped and no values are copied from
     * the controls.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        this.formStruc=null;
        this.dispose();
    }

    /**
     * Accept path: snapshots the current item values by position, copies the controls into the
     * items, validates, and only disposes when validation passes.
     */
    private void btnAceptarActionPerformed(java.awt.event.ActionEvent evt) {
        ArrayList<String> anteriores=new ArrayList<String>();
        for (GenericFormItem item : formStruc.getItems())
            anteriores.add(item.getValue());
        // Must precede chkOK because vacios checks item values, which are only current after this
        // copy.
        updateValues();
        // On failure each item gets its snapshot value back by index, so the form items hold new
        // values only after a fully valid accept and the dialog stays open for correction.
        if (chkOK())
            this.dispose();
        else //si no se acepta, los campos del formulario quedan como estaban
            for (int i=0;i<anteriores.size();i++)
                formStruc.getItems().get(i).setValue(anteriores.get(i));
    }

    private javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnCerrar;
    private JImagePanel pnlLogo;
    private javax.swing.JPanel pnlCerrar;
    private javax.swing.JPanel pnlPie;
    private javax.swing.JPanel pnlLblTitulo;
    private javax.swing.JPanel pnlBotones;
    private javax.swing.JPanel pnlPieIzquierda;
    private javax.swing.JPanel pnlPieCentro;
    private javax.swing.JLabel lblTitulo;
    private javax.swing.JPanel pnlComponentes;
    private javax.swing.JPanel pnlTitulo;

    /**
     * Clase para la relación con los botones de ayuda
     */
    private class AyuEvent implements java.awt.event.ActionListener {

        /**
         * Fills a field from the help lookup: the pressed button carries the metadata id used as
         * the map key, and the field's form item supplies the table to browse.
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
          
            
            JOpusButton jb=(JOpusButton)e.getSource();
            String metaId=String.valueOf(jb.getMetadataId());
            // Only text-like fields create help buttons, so the id found here always maps to a
            // JFormattedTextField that also implements IMetadataInf and ITextFieldOpus.
            JFormattedTextField jte=(JFormattedTextField)lstControls.get(metaId);
            String tabla=((IMetadataInf)jte).getFormItem().getTable();
            try {
                // The returned array holds the chosen key at index 0 and its description at index
                // 1; null means nothing was chosen, and the field is left unchanged.
                String[] clave = StandardHelp.getSelection(null, true, params,tabla, 0, 0);
                if (clave != null) {
                     jte.setText(clave[0]);
                    ((ITextFieldOpus)jte).getRelatedDescription().setText(clave[1]);
                }
            } catch (Exception ex) {
            // A failure in the help window shows the error and clears the field, but the related
            // description keeps its previous text.
            JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
            jte.setText("");
        }
        }
    }
        /**
         * Focus listener added to the generated controls; it acts only on text-like fields, and
         * all the values it uses come from the form item of the component that lost focus.
         */
        private class FocusMan implements FocusListener{
            
            
          /**
           * Nothing is done on focus gain; all checks run when the user leaves a field.
           */
          public void focusGained(FocusEvent e) {
          }

          /**
           * Runs three independent steps in order: the range check against the start field, the
           * lookup of a restrictive value in its table, and the filling of the description when
           * the field has one.
           */
          public void focusLost(FocusEvent e) 
          {
              
              
                  if (e.getComponent() instanceof ITextFieldOpus)
                  {
                    JFormattedTextField jte=(JFormattedTextField)e.getComponent();
                    String gt=((IMetadataInf)jte).getFormItem().getGreatThan();
                    boolean ayu=((IMetadataInf)jte).getFormItem().getAddDsc();                    
                    String tabla=((IMetadataInf)jte).getFormItem().getTable();
                    String mascara=((IMetadataInf)jte).getFormItem().getMask();
                    boolean restrictivo=((IMetadataInf)jte).getFormItem().getInputRest();
                    // Same rule as checkGreaterThan, checked field by field as the user types; on
                    // failure focus is requested back to this field so the user can correct it.
                    if (gt!=null && !gt.trim().equals(""))
                    {
                  
                        JFormattedTextField jteInicio=(JFormattedTextField)lstControls.get(gt);
                        if (inicioMayor(jteInicio, jte))
                        {
                            JOptionPane.showMessageDialog(null, "Campo menor al inicial","Validación",JOptionPane.INFORMATION_MESSAGE);
                            // The requestFocus does not stop the following steps, so the table
                            // lookup and description fill still run for the out-of-range value.
                            jte.requestFocus();
                        }
                    }

                    // Only fields flagged as restrictive and tied to a table are checked; a null
                    // description means the key is not in that table, and both the field and its
                    // description are cleared.
                    if (restrictivo  && !tabla.equals(""))
                {
                    try {
                        // The key is checked exactly as typed, together with the item mask and the
                        // fixed code "0001" passed to the controller.
                        String lades=basicController.getDescripcionDeClave(tabla,jte.getText(),mascara,"0001");

                        if (lades==null) //no existe el valor
                        { 
                            JOptionPane.showMessageDialog(null, "Valor inexistente", "Atención", JOptionPane.WARNING_MESSAGE);
                            jte.setText("");
                            ((ITextFieldOpus)jte).getRelatedDescription().setText("");
                        } 
                        
                    } catch (Exception ex) {
                        // A lookup error is treated like a missing value: the message is shown and
                        // both the field and its description are cleared.
                        JOptionPane.showMessageDialog(null, ex.getMessage(), "Atención", JOptionPane.WARNING_MESSAGE);
                        ex.printStackTrace();
                        jte.setText("");
                        ((ITextFieldOpus)jte).getRelatedDescription().setText("");
                    }
                }
                    
                // The description is refreshed only when focus moved to another component in the
                // application (opposite component not null), the field is not empty, and the item
                // asked for a description field.
                if (e.getOppositeComponent()!=null && !jte.getText().equals("")&& ayu)
                {
                    //muestra la descripción asociada al valor introducido
                        try {
                                // A null description leaves the previous description text in
                                // place; only a successful lookup overwrites it.
                                String descripcion=basicController.getDescripcionDeClave(tabla,jte.getText(),mascara,"0001");
                            if (descripcion!=null) //si existe el valor
                            {
                                ((ITextFieldOpus)jte).getRelatedDescription().setText(descripcion);
                            }
                            
                        } catch (Exception ex) {
                        // An error here also clears the field and its description, so a failed
                        // lookup never leaves a value with a stale description beside it.
                        JOptionPane.showMessageDialog(null, ex.getMessage(), "Atención", JOptionPane.WARNING_MESSAGE);
                        ex.printStackTrace();
                        jte.setText("");
                        ((ITextFieldOpus)jte).getRelatedDescription().setText("");
                    }
                }
                    
                }

          }
    }
    
}
