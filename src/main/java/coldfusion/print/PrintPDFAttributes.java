/*
 * Holds PDF print options for a print job: a rotate-and-center flag, a flag for using the PDF's
 * own page size, a page-scaling code and a bit-packed page mode. The string setters match option
 * names case-insensitively and store a code. They return false for null or unknown names and leave
 * state unchanged then. The *Values methods give the accepted names as comma-separated text.
 */
package coldfusion.print;

public class PrintPDFAttributes
{
    private boolean            autoRotateAndCenter = true;
    private boolean            usePdfPageSize = false;
    /**
     * Scaling code: 0 none, 1 fit to printer margins, 2 reduce to printer margins, and it starts
     * as reduce.
     */
    private int                pageScaling = 2;
    /**
     * Page mode bits are 8 all pages, 0x10 odd only, 0x20 even only and 0x40 reverse order;
     * setPageSubset keeps one subset bit and leaves the reverse bit alone.
     */
    private int                pageMode = 8;

    private static final String PAGE_SCALING_NONE                   = "none";
    private static final String PAGE_SCALING_FIT_TO_PRINTER_MARGINS = "fit-to-printer-margins";
    private static final String PAGE_SCALING_REDUCE_TO_PRINTER_MARGINS = "reduce-to-printer-margins";
    
    static final String        ALL_PAGES = "all";
    static final String        ODD_PAGES_ONLY = "odd";
    static final String        EVEN_PAGES_ONLY = "even";

    public boolean isAutoRotateAndCenter() {
        return autoRotateAndCenter;
    }
    
    public void setAutoRotateAndCenter( boolean isAutoRotateAndCenter ) {
        this.autoRotateAndCenter = isAutoRotateAndCenter;
    }

    public boolean isUsePdfPageSize() {
        return usePdfPageSize;
    }
    
    public void setUsePdfPageSize( boolean isUsePdfPaperSize ) {
        this.usePdfPageSize = isUsePdfPaperSize;
    }

    public int getPageScaling() {
        return pageScaling;
    }
    
    /**
     * The code is stored only when the name matched, so on false callers can show
     * getPageScalingValues as the accepted names.
     */
    public boolean setPageScaling( String pageScaling ) {
        if( pageScaling != null ) {
            if( pageScaling.equalsIgnoreCase(PAGE_SCALING_NONE) ) {
                this.pageScaling = 0;
                return true;
            }
            if( pageScaling.equalsIgnoreCase( PAGE_SCALING_FIT_TO_PRINTER_MARGINS ) ) {
                this.pageScaling = 1;
                return true;
            }
            if( pageScaling.equalsIgnoreCase( PAGE_SCALING_REDUCE_TO_PRINTER_MARGINS ) ) {
                this.pageScaling = 2;
                return true;
            }
        }
        return false;
    }

    public String getPageScalingValues() {
        return PAGE_SCALING_NONE
                + "," + PAGE_SCALING_FIT_TO_PRINTER_MARGINS
                + "," + PAGE_SCALING_REDUCE_TO_PRINTER_MARGINS;
    }

    
    public int getPageSubset() {
        // Example: odd pages with reverse set gives pageMode 0x50, and this returns 0x10.
        return pageMode & (~0x40); 
        // keep all other bits except reverse page bits
    }
    
    public boolean setPageSubset( String pageSubset ) {
        if( pageSubset != null ) {
            if( pageSubset.equalsIgnoreCase(ALL_PAGES) ) {
                // The new subset bit replaces the old one while (pageMode & 0x40) carries the
                // reverse flag over, so calling setReversePages before or after this gives the
                // same mode.
                pageMode = 8 | (pageMode & 0x40);
                return true;
            }
            if( pageSubset.equalsIgnoreCase( ODD_PAGES_ONLY ) ) {
                pageMode = 0x10 | (pageMode & 0x40);
                return true;
            }
            if( pageSubset.equalsIgnoreCase( EVEN_PAGES_ONLY ) ) {
                pageMode = 0x20 | (pageMode & 0x40);
                return true;
            }
        }
        return false;
    }

    public String getPageSubsetValues() {
        return ALL_PAGES
                + "," + ODD_PAGES_ONLY
                + "," + EVEN_PAGES_ONLY;
    }

    
    public boolean isOddPagesOnly() {
         return (pageMode & 0x10) == 0x10;
    }
    
    public boolean isEvenPagesOnly() {
         return (pageMode & 0x20) == 0x20;
    }
    
    public boolean isReversePages() {
        return (pageMode & 0x40) == 0x40;
    }
    
    public void setReversePages( boolean reversePages ) {
        // only the reverse page bit is touched
        if( reversePages )
            pageMode |= 0x40;
        else
            pageMode &= ~0x40;
    }
    
    /**
     * Returns the raw bits including the reverse bit, unlike getPageSubset.
     */
    public int getPageMode() {
        return pageMode;
    }

}
