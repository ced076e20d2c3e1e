package coldfusion.tagext.print;

import coldfusion.featurerouter.EFRConstants;
import coldfusion.featurerouter.FeatureRouter;
import coldfusion.print.CFPrintAttribute;
import coldfusion.print.PrintPDF;
import coldfusion.print.PrintPDFAttributes;
import coldfusion.print.PrintUtil;
import coldfusion.print.core.PrintExceptions;
import coldfusion.runtime.Cast;
import coldfusion.runtime.Struct;
import coldfusion.runtime.StructUtils;
import coldfusion.runtime.java.JavaProxy;
import coldfusion.server.ServiceFactory;
import coldfusion.tagext.GenericTag;
import coldfusion.tagext.GenericTagPermission;
import coldfusion.tagext.io.FileUtils;
import coldfusion.util.Utils;
import coldfusion.vfs.VFSFileFactory;

import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Enumeration;

import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Fidelity;
import javax.print.attribute.standard.JobHoldUntil;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.JobPriority;
import javax.print.attribute.standard.JobSheets;
import javax.print.attribute.standard.NumberUp;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.attribute.standard.SheetCollate;
import javax.servlet.jsp.JspException;

/**
 * The CFPRINT tag provides an ability to print a file to a given printer.
 * 
 *
 */

public class PrintTag extends GenericTag 
{
    
    /* Define the tag and it's various attributes/values. */
    public static final String CFPRINT_TAG = "cfprint";
    
    /* Document type of the input. */
    public static final String TYPE_PDF     = "pdf";
    public static final String TYPE_DEFAULT = TYPE_PDF;
    
    /** Can be file Object or a variable with string, PDF Object, byte[]*/
    public static final String  ATTR_SOURCE          = "source";
    public static final String  ATTR_TYPE            = "type";
    public static final String  ATTR_DEBUG           = "debug";
    public static final String  MEDIA_DEFAULT        = "iso-a4";

    /**
     * This name appears in the error raised for an unrecognised attributeStruct key.
     */
    private static final String ATTR_ATTRIBUTE_STRUCT = "attributeStruct";
    private static final String ATTR_PRINT_REQUEST_ATTRIBUTE_SET 
                                 = "printRequestAttributeSet";
    
    private Struct attributeStruct;
    private String password;
    private String printer;
    private HashPrintRequestAttributeSet printRequestAttributeSet;
    /** Can be file Object or a variable with string, PDF Object, byte[]*/
    private Object source;
    private String type;
    private PrintPDFAttributes pdfAttributes;
    private String media;
    private HashPrintRequestAttributeSet prSet;
    
    /**
     * Constructor.
     *
     */
     public PrintTag() {
         init();
     }
     
    
    /**
     * Initialiazed class level variables
     */
    private void init()
    {
        attributeStruct = null;
        password = null;
        printer = null;
        printRequestAttributeSet = null;
        source = null;
        // Type defaults to pdf, so source is required even when the type attribute is omitted.
        type = TYPE_DEFAULT;
        // New objects are created on every init, so attributes from a previous use of a pooled
        // instance never carry over.
        pdfAttributes = new PrintPDFAttributes();
        media = null;      
        prSet = new HashPrintRequestAttributeSet(); 
    }

    /**
     * Clean up object before reuse of pooled objects.
     * @see coldfusion.tagext.GenericTag#release()
     */
    public void release()
    {
        init();
        super.release();
    }
    
    
    /**
     * Special setter for "attributeStruct" attribute.
     *  
     * @param cfStruct CF Struct with CFPRINT attributes as keys and their
     * corresponding values.
     */
    public void setAttributestruct( Object cfStruct )
    {
        // Anything that is not a CF struct is rejected as an empty attribute.
        if (StructUtils.IsStruct(cfStruct))
        {
            attributeStruct = (Struct)cfStruct;
        }
        else
        {
            throw new PrintExceptions.CFPrintEmptyAttributeException("attributeStruct");
        }
    }

    /**
     * Special setter for "color" attribute.
     * @param isColor true if color enabled
     */
    public void setColor(boolean isColor)
    {
        // Like every addAttr caller, this is ignored if Chromaticity was already set.
        addAttr(isColor ? Chromaticity.COLOR : Chromaticity.MONOCHROME);
    }

    /**
     * Special setter for "copies" attribute.
     * 
     * @param copies Integer
     */
    public void setCopies(int copies)
    {
        try {
            // Copies rejects values below 1. For example, copies=0 becomes a CF invalid-value
            // error carrying the library message.
            addAttr(new Copies(copies));
        } catch( IllegalArgumentException e ) {
            throw new PrintExceptions.CFPrintInvalidValueException( 
                    "copies", 
                    String.valueOf(copies),
                    e.getLocalizedMessage() );
        }
    }

    /**
     * @param isExact true if exact printing required , default is false
     * to be printed on paper
     */
    public void setFidelity(boolean isExact)
    {
        addAttr(isExact ? Fidelity.FIDELITY_TRUE: Fidelity.FIDELITY_FALSE);
    }

    /**
     * Special setter for "pages" attribute.
     * @param pages page ranges
     */
    public void setPages(String pages)
    {
        if( pages.trim().length() == 0 )
            throw new PrintExceptions.CFPrintEmptyAttributeException( "pages" );
        try
        {
            // PageRanges parses lists such as "1-3,5". A malformed or out-of-order list throws
            // IllegalArgumentException.
            addAttr(new PageRanges(pages));
        }
        catch( IllegalArgumentException e )
        {
            throw new PrintExceptions.CFPrintInvalidValueException( 
                        "pages", 
                        pages,
                        e.getLocalizedMessage() );
        }
    }

    /**
     * Special setter for "paper" attribute.
     * @param paper paper size
     */
    public void setPaper(String paper) {
        // Paper and media share one field, so whichever is set last is used.
        setMedia( "paper", paper );
        
    }

    /**
     * Special setter for "password" attribute.
     * 
     * @param password password for the input file, if protected.
     * 
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Special setter for "printer" attribute.
     * 
     * @param printer the printer name to which the file should be sent
     * 
     */
    public void setPrinter(String printer)
    {
        if (printer.trim().length() == 0)
        {
            throw new PrintExceptions.CFPrintEmptyAttributeException("printer");
        }
        // The name is stored trimmed. A "printer" key in attributeStruct replaces this value.
        this.printer = printer.trim();
    }

    /**
     * Special setter for PRINT_REQUEST_ATTRIBUTE_SET attribute.
     * 
     * @param javaObject print request attribute set.
     * 
     */
    public void setPrintrequestattributeset(Object javaObject)
    {
        // The value must be a Java object proxied from CFML whose target is a
        // HashPrintRequestAttributeSet. Any other attribute set type is rejected.
        if (!(javaObject instanceof JavaProxy))
        {
            throw new PrintExceptions.CFPrintEmptyAttributeException("printRequestAttributeSet");
        }
        Object o = ((JavaProxy)javaObject).getObject();
        if (o instanceof HashPrintRequestAttributeSet)
        {
            printRequestAttributeSet = (HashPrintRequestAttributeSet)o;
        }
        else
        {
            throw new PrintExceptions.CFPrintEmptyAttributeException("printRequestAttributeSet");
        }
    }

    /**
     * Special setter for "source" attribute.
     * 
     * @param sourceStr the physical path to the file to be printed.
     * 
     */
    public void setSource(String sourceStr)
    {
        Object value = null;

        // If the value cannot be looked up as a page variable, treat it as a literal path.
        try
        {
            // findAttribute searches the page, request, session and application scopes in turn. A
            // matching variable's value replaces the text, and otherwise the text is taken as a
            // path.
            value = pageContext.findAttribute(sourceStr);
        }
        catch( @SuppressWarnings("unused") Exception e )
        {
            value = sourceStr;
        }
        if (value != null)
        {
            // A non-string value must be a PDF object or a byte array. It is stored as is, with no
            // file check.
            if( !(value instanceof String )) {
                if( ! ServiceFactory.getPDFService().isPDFObject( value ) &&
                        ! (value instanceof byte[] )) {
                    throw new PrintExceptions.CFPrintEmptyAttributeException("source");                    
                }
                source = value;
                return;
            }
            // A string held in a variable is handled the same as a literal path.
            sourceStr = (String)value;            
        }
        if ("".equals(sourceStr.trim()))
        {
            throw new PrintExceptions.CFPrintEmptyAttributeException("source");
        }

        /*
         *  Resolve to a full path unless the value contains a comma.
         */
        if (sourceStr.indexOf(",") == -1)
        {
            sourceStr = Utils.getFileFullPath(sourceStr.trim(), pageContext, true);
        }

        // The path must exist and must not be a directory.
        if (fileExists(sourceStr) && !VFSFileFactory.getFileObject(sourceStr).isDirectory())
        {
            source = sourceStr;
        }
        else
        {
            throw new FileUtils.FileNotFoundException(sourceStr);
        }
    }
    
    static boolean fileExists(final String filename) {
        // Without a security manager, the check runs directly.
        if( System.getSecurityManager() == null ) {
            return VFSFileFactory.getFileObject( filename ).exists();
        }
        // Under a security manager, doPrivileged lets the existence check run with this class's
        // permissions instead of those of every caller on the stack.
        Boolean bExists = (Boolean)AccessController.doPrivileged(
                new PrivilegedAction(){
                    public Object run(){
                        return VFSFileFactory.getFileObject( filename ).exists();
                    }
                });
        return bExists.booleanValue();
    }

    /**
     * Special setter for "type" attribute.
     * 
     * @param type the type of file to be sent to the printer.
     * 
     */
    public void setType(String type)
    {
        if (type.trim().length() == 0)
        {
            throw new PrintExceptions.CFPrintEmptyAttributeException("type");
        }
        // The type is stored lowercased so the equals checks in validateAttributes and doEndTag
        // match.
        type = type.trim().toLowerCase();
        if (!type.equalsIgnoreCase(TYPE_PDF))
        {
            throw new PrintExceptions.CFPrintInvalidValueException("type", type, TYPE_PDF);
        }
        this.type = type;
    }

    /**
     * Special setter for "AUTO_ROTATE_AND_CENTER" attribute.
     * @param isAutoRotateAndCenter whether current page should be centered
     */
    public void setAutoRotateAndCenter(boolean isAutoRotateAndCenter)
    {
        pdfAttributes.setAutoRotateAndCenter(isAutoRotateAndCenter);
    }

    /**
     * Special setter for the "collate" attribute.
     * @param isCollate true if collated page setup required otherwise false
     */
    private void setCollate(boolean isCollate)
    {
        addAttr(isCollate ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED);
    }

    /**
     * Special setter for the "coverPage" attribute.
     * @param isCoverPage true if cover page to be printed otherwise false
     */
    private void setCoverpage(boolean isCoverPage)
    {
        addAttr(isCoverPage ? JobSheets.STANDARD : JobSheets.NONE);
    }

    /**
     * Special setter for the "FINISHINGS" attribute.
     * @param finish finish page request
     */
    private void setFinishings( String finish ) {
        if( finish.trim().length() == 0 )
            throw new PrintExceptions.CFPrintEmptyAttributeException( "finishings" );

        Attribute finishing = PrintUtil.getFinishings(finish.trim()); 
        if( finishing != null )
            addAttr(finishing);
        else
            throw new PrintExceptions.CFPrintInvalidValueException( 
                    "finishings",
                     finish,
                     PrintUtil.getFinishingsValues() );
    }

    /**
     * Special setter for the "jobHoldUntil" attribute.
     * @param dateTime Date
     */
    private void setJobHoldUntil(Date dateTime)
    {
        try {
            addAttr(new JobHoldUntil(dateTime));
        } catch( IllegalArgumentException e ) {
            throw new PrintExceptions.CFPrintInvalidValueException( 
                    "jobholduntil", 
                     dateTime.toString(),
                    e.getLocalizedMessage() );
        }
    }

    /**
     * Special setter for the "jobName" attribute.
     * @param jobName name of the job
     */
    private void setJobname( String jobName )
    {
        if( jobName.trim().length() == 0 )
            throw new PrintExceptions.CFPrintEmptyAttributeException( "jobname" );
        // A null locale makes JobName use the default locale.
        addAttr(new JobName(jobName,null));
    }

    /**
     * Special setter for the "jobPriority" attribute.
     * @param priority job priority, 1 is the lowest and 100 highest priority.
     */
    private void setJobPriority( int priority )
    {
        try {
            // JobPriority accepts only 1 to 100. For example, 0 or 101 is reported as invalid.
            addAttr(new JobPriority(priority));
        } catch( IllegalArgumentException e ) {            
            throw new PrintExceptions.CFPrintInvalidValueException( 
                    "jobpriority", 
                    String.valueOf(priority),
                    e.getLocalizedMessage() );
        }
    }
    
    /**
     * Common setter for the media related attributes.
     * All additional spaces will be removed and if it is present 
     * in the media values then 
     * media will be set with the actual attribute string otherwise
     * it will be a custom media attribute.
     * @param tagname tag name (media, paper)
     * @param name attribute value
     */
    private void setMedia(String tagname, String name) {
        name = name.trim();
        if( name.length() == 0 )
            throw new PrintExceptions.CFPrintEmptyAttributeException( tagname );
        // Known paper names are mapped to the print library's media name. Any other name is kept
        // as a custom media string. The result goes to print separately, not into prSet.
        PrintRequestAttribute pa = PrintUtil.getMediaFromCFDocumentPapersize( name );
        if( pa != null )
            media = pa.toString();
        else
            media = name;
    }

    /**
     * Special setter for the "numberUp" attribute.
     * @param num number of pages (images) to print on a single page.
     */
    private void setNumberUp(int num )
    {
        try {
            // NumberUp rejects values below 1.
            addAttr(new NumberUp(num));
        } catch( IllegalArgumentException e ) {
            throw new PrintExceptions.CFPrintInvalidValueException( 
                    "numberup",
                     String.valueOf(num),
                    e.getLocalizedMessage() );
        }
    }

    /**
     * Special setter for the "orientation" attribute.
     * @param orientation orientation text
     */
    private void setOrientation( String orientation )
    {
        if( orientation.trim().length() == 0 ) {
            throw new PrintExceptions.CFPrintEmptyAttributeException( "orientation" );
        }
        Attribute attr = PrintUtil.getOrientation(orientation.trim());
        if( attr != null ) {
            addAttr(attr);
        } else {
            throw new PrintExceptions.CFPrintInvalidValueException(
                    "orientation", 
                    orientation,
                    PrintUtil.getOrientationValues()
                    );
        }
    }
    
    /**
     * Special setter for the "PAGE_SCALING" attribute.
     * @param pageScaling scaling option
     */
    private void setPageScaling(String pageScaling) {
        // pdfAttributes reports an unrecognised scaling value by returning false.
        if( ! pdfAttributes.setPageScaling( pageScaling ))
        {
            throw new PrintExceptions.CFPrintInvalidValueException(
                    "pagescaling", 
                    pageScaling,
                    pdfAttributes.getPageScalingValues() );
        }
    }

    /**
     * Special setter for the "PAGE_SUBSET" attribute.
     * @param pageSubset subset option
     */
    private void setPageSubset(String pageSubset) {
        // pdfAttributes reports an unrecognised subset value by returning false.
        if( ! pdfAttributes.setPageSubset( pageSubset ))
        {
            throw new PrintExceptions.CFPrintInvalidValueException(
                    "pagesubset", 
                    pageSubset,
                    pdfAttributes.getPageSubsetValues() );
        }
    }

    /**
     * Special setter for the "PRESENTATION_DIRECTION" attribute.
     * @param dir string position direction
     */
    private void setPresentationDirection( String dir )
    {
        // This setter also guards against null. The others dereference the value directly, which
        // is safe only because validateAttributes rejects null struct values first.
        if( dir == null || dir.trim().length() == 0 )
            throw new PrintExceptions.CFPrintEmptyAttributeException( "presentationdirection" );

        Attribute attr = PrintUtil.getPresentationDirection( dir.trim() );        
        if( attr != null )
            addAttr(attr);
        else
            throw new PrintExceptions.CFPrintInvalidValueException( 
                    "presentationdirection", dir, PrintUtil.getPresentationDirectionValues() );
    }



    /**
     * Special setter for the "quality" attribute.
     * @param quality quality attribute
     */
    private void setQuality( String quality ) {
        if( quality.trim().length() == 0 )
            throw new PrintExceptions.CFPrintEmptyAttributeException( "quality" );
        Attribute attr = PrintUtil.getPrintQuality( quality.trim() );
        if( attr != null )
            addAttr(attr);
        else
            throw new PrintExceptions.CFPrintInvalidValueException( 
                    "quality", quality, PrintUtil.getPrintQualityValues() );        
    }
    
    /**
     * Special setter for the "requestingUserName" attribute.
     * @param name user name
     */
    private void setRequestingUsername( String name ) {
        // Only null is rejected, so an empty user name is accepted.
        if( name != null )
            addAttr(new RequestingUserName(name,null));
        else
            throw new PrintExceptions.CFPrintEmptyAttributeException( "requestingusername" );
    }

    /**
     * Special setter for the "reversePages" attribute.
     * @param isReversePages true if pages required to be printed in reverse order
     */
    private void setReversePages(boolean isReversePages)
    {
        pdfAttributes.setReversePages(isReversePages);
    }

    /**
     * Special setter for the "sides" attribute.
     * @param sides value for sides
     */
    private void setSides( String sides )
    {        
        if( sides.trim().length() == 0 )
            throw new PrintExceptions.CFPrintEmptyAttributeException( "sides" );
        Attribute attr = PrintUtil.getSides( sides.trim() );
        if( attr != null )
            addAttr(attr);
        else
            throw new PrintExceptions.CFPrintInvalidValueException( "sides", sides, PrintUtil.getSidesValues() );        
    }

    /**
     * Special setter for the "usePdfPageSize" attribute.
     * @param isUsePdfPageSize true if pdf page size is to be used
     */
    private void setUsePdfPageSize(boolean isUsePdfPageSize)
    {
        pdfAttributes.setUsePdfPageSize(isUsePdfPageSize);
    }

    /**
     * Attach the attribute if not present
     * @param attr attribute
     * @return true if added otherwise false
     */
    private boolean addAttr(Attribute attr ) {
        // The first attribute stored for a category wins, and later ones for that category are
        // silently dropped. Setters for tag attributes run before doStartTag, attributeStruct
        // entries are applied next, and printRequestAttributeSet is applied last. So a tag
        // attribute beats the same category in attributeStruct, which beats the Java attribute
        // set.
        boolean ret = false;
        // The category is the set's key, so one category holds at most one value. For example,
        // "collate" and "sheetcollate" both map to SheetCollate and cannot both take effect.
        if( ! prSet.containsKey( attr.getCategory() ))
            ret = prSet.add(attr);
        return ret;
    }
    
    /**
     * Method entry point when the tag start is encountered.
     */
    public int doStartTag() throws JspException
    {
        onTagStart();
        FeatureRouter.getInstance().allowFeature(
                    EFRConstants.server_side_printing, tagNameFromClass(), null);
        validateAttributes();
        // The tag body is never evaluated.
        return SKIP_BODY;
    }

    /**
     * This class performs the actual printing of the pdf file to the
     * specified printer.
     */
    public int doEndTag() throws JspException
    {
        // setType accepts only "pdf" and stores it lowercased, so this branch is always taken.
        if (type.equals(TYPE_PDF))
        {
            PrintPDF pdf = new PrintPDF(pageContext,source,password);
            pdf.print(printer, prSet, media, pdfAttributes);
        }
        // Resets all fields before the instance is reused. It runs only after printing returns.
        release();
        onTagEnd();
        return EVAL_PAGE;
    }


    /**
     * Validate the attributes.
     */
    private void validateAttributes()
    {
        // Unlike prSet entries, the printer, media and pdfAttributes values are plain fields. A
        // struct entry for them overwrites a value set directly on the tag, so the precedence runs
        // the other way.
        if( attributeStruct != null )
        {
            Enumeration keyEnum = attributeStruct.keys();
            while (keyEnum.hasMoreElements())
            {
                // Keys are lowercased so struct keys match in any case.
                String key = ((String)keyEnum.nextElement()).toLowerCase();
                if( CFPrintAttribute.isCFStructAttribute( key ))
                {
                    Object value = attributeStruct.get( key );
                    // A key present with a null value is reported as an empty attribute rather
                    // than ignored.
                    if ( value == null ) {
                        throw new PrintExceptions.CFPrintEmptyAttributeException(key);
                    }

                    try
                    {
                        // boolean attributes
                        if( key.equals( "autorotateandcenter" ) )
                            setAutoRotateAndCenter(Cast._boolean(value));
                        else if( key.equals( "collate" ) || 
                                key.equals( "sheetcollate" ) )
                            setCollate(Cast._boolean(value));
                        else if( key.equals( "color" ) ||
                                key.equals( "chromaticity" ) )
                            setColor(Cast._boolean(value));
                        
                        // integer attributes
                        else if(key.equals( "copies" )) 
                            setCopies(Cast._int(value));
                        
                        else if( key.equals( "coverpage" ) ||
                                 key.equals( "jobsheets" ) )
                            setCoverpage(Cast._boolean(value));
                        
                        // boolean attributes
                        else if(key.equals( "fidelity" )) 
                            setFidelity(Cast._boolean(value));

                        // String attributes
                        else if(key.equals( "finishings" )) 
                            setFinishings(Cast._String(value));

                        // Date attributes
                        else if(key.equals( "jobholduntil" )) 
                            setJobHoldUntil(Cast._Date(value));
                        
                        // String attributes
                        else if(key.equals( "jobname" )) 
                            setJobname(Cast._String(value));
                        
                        // integer attributes
                        else if(key.equals( "jobpriority" )) 
                            setJobPriority(Cast._int(value));

                        else if(key.equals( "media" ))
                            setMedia(key, Cast._String(value));
                        
                        else if( key.equals( "orientationrequested" ) ||
                                 key.equals( "orientation" ))
                            setOrientation(Cast._String(value));
                        
                        else if(key.equals( "pages" ))
                            setPages(Cast._String(value));

                        else if(key.equals( "paper" ))
                            setPaper(Cast._String(value));
                        
                        else if(key.equals( "pagescaling" ))
                            setPageScaling(Cast._String(value));
                        
                        // Pdf page attribute
                        else if(key.equals( "pagesubset" ))
                            setPageSubset(Cast._String(value));
                        
                        else if(key.equals( "numberup" ))
                            setNumberUp(Cast._int(value));

                        // boolean attribute
                        else if( key.equals( "usepdfpagesize" ))
                        {
                            setUsePdfPageSize(Cast._boolean(value));
                        }
                        else if(key.equals( "presentationdirection" ))
                        {
                            setPresentationDirection(Cast._String(value));
                        }
                        else if(key.equals( "printer" ))
                        {
                            setPrinter(Cast._String(value));
                        }
                        else if(key.equals( "requestingusername" ))
                        {
                            setRequestingUsername(Cast._String(value));
                        }
                        else if(key.equals( "reversepages" ) )
                        {
                            setReversePages(Cast._boolean(value));
                        }
                        else if(key.equals( "quality" ) )
                        {
                            setQuality(Cast._String(value));
                        }
                        
                        // String attributes
                        else if( key.equals( "sides" ) )
                            setSides(Cast._String(value));
                    }
                    catch (Cast.BooleanStringConversionException booleanEx)
                    {
                        // A value that does not convert to boolean is reported with the accepted
                        // spellings instead of a cast error.
                        throw new PrintExceptions.CFPrintInvalidValueException(key,
                                                                               booleanEx.value,
                                                                               "yes | no | true | false");
                    }
                    catch (Cast.NumberConversionException numberEx)
                    {
                        // A value that does not convert to a number is reported against the
                        // attribute name.
                        throw new PrintExceptions.CFPrintInvalidValueException(key,
                                                                               numberEx.source,
                                                                               "numbers");
                    }
                }
                else
                {
                    // An unrecognised key fails the whole tag and lists the keys that
                    // attributeStruct accepts.
                    throw new PrintExceptions.CFPrintInvalidAttributeException( key, ATTR_ATTRIBUTE_STRUCT,
                            CFPrintAttribute.getCFStructAttributes() );
                }
            }
        }
        // Java attributes only fill categories that the tag attributes and attributeStruct left
        // empty.
        if( printRequestAttributeSet != null  ) {
            Attribute[] javaAttributeList = printRequestAttributeSet.toArray();
            for( int i=0; i<javaAttributeList.length; i++) {
                addAttr( javaAttributeList[i] );
            }
        }
        // This check runs after attributeStruct is applied, but no struct key sets source. So only
        // the "source" tag attribute can satisfy it.
        if (type.equals(TYPE_PDF) && source == null)
        {
            throw new PrintExceptions.CFPrintEmptyAttributeException("source");
        }
    }
    
    /**
     * One permission object is shared by every instance of the tag.
     */
    private static final GenericTagPermission tagPermission = new GenericTagPermission(CFPRINT_TAG);
    
    
    /* (non-Javadoc)
     * @see coldfusion.tagext.GenericTag#getPermission()
     */
    protected Permission getPermission() {
        return tagPermission;
    }
    
}
