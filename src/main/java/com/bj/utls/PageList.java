/*
 * An ArrayList of one page of rows that also carries paging metadata. The constructors that take
 * counts call initialize(). It clamps currentPage and pageSize to at least 1 and computes
 * pageCount by ceiling division. It then calls setPageBarcodeLength, which works out the window
 * [start, end] of page numbers to show. The header and footer flags tell whether pages exist
 * before and after that window. The plain setters do not recompute the window, so
 * setPageBarcodeLength must be called again after changing currentPage or pageCount.
 */
package com.bj.utls;

import java.util.ArrayList;
import java.util.Collection;

public class PageList extends ArrayList {
    /**
     * 页码的长度
     */
    public int	pageBarcodeLength	= 10;;
    /**
     * 页码条的开始页为数
     */
    public int	start;
    /**
     * 页码条的结束页码为数
     */
    public int	end;
    /**
     * After setPageBarcodeLength, header is true when the window starts after page 1, and footer
     * is true when it ends before pageCount.
     */
    public boolean		header;
    public boolean		footer;
    public int			pageCount;
    public int			currentPage;
    public long totalRowCount;
    public int			pageSize;

    public PageList() {
        super();
        start = 0;
        end = 0;
        header = true;
        footer = true;
        pageCount = 0;
        currentPage = 0;
        totalRowCount = 0L;
        pageSize = 0;
    }

    public PageList(int initialCapacity) {
        super(initialCapacity);
        start = 0;
        end = 0;
        header = true;
        footer = true;
        pageCount = 0;
        currentPage = 0;
        totalRowCount = 0L;
        pageSize = 0;
    }

    public PageList(Collection c) {
        super(c);
        start = 0;
        end = 0;
        header = true;
        footer = true;
        pageCount = 0;
        currentPage = 0;
        totalRowCount = 0L;
        pageSize = 0;
    }

    /**
     * Example: totalRowCount 25 and pageSize 10 give (25+10-1)/10 = 3 pages. With totalRowCount 0,
     * pageCount and currentPage both become 1 whatever currentPage was. currentPage is not capped
     * at pageCount otherwise.
     */
    public void initialize() {
        if (currentPage < 1) {
            currentPage = 1;
        }
        if (pageSize < 1) {
            pageSize = 1;
        }
        if (totalRowCount < 1L) {
            pageCount = currentPage = 1;
        } else {
            setPageCount((int) (((totalRowCount + (long) pageSize) - 1L) / pageSize));
        }
        setPageBarcodeLength(pageBarcodeLength);
    }

    /**
     * The zeroing below is overwritten at once by the arguments, and then initialize() derives the
     * page fields.
     */
    public PageList(int currentPage, int pageSize, long totalCount) {
        start = 0;
        end = 0;
        header = true;
        footer = true;
        pageCount = 0;
        this.currentPage = 0;
        totalRowCount = 0L;
        this.pageSize = 0;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        totalRowCount = totalCount;
        initialize();
    }

    public PageList(Collection c, int currentPage, int pageSize, long totalCount) {
        super(c);
        start = 0;
        end = 0;
        header = true;
        footer = true;
        pageCount = 0;
        this.currentPage = 0;
        totalRowCount = 0L;
        this.pageSize = 0;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        totalRowCount = totalCount;
        initialize();
    }

    /**
     * pageBarcodeLength is assigned before initialize(), because initialize() passes that field to
     * setPageBarcodeLength.
     */
    public PageList(Collection c, int currentPage, int pageSize, long totalCount, int pageBarcodeLength) {
        super(c);
        start = 0;
        end = 0;
        header = true;
        footer = true;
        pageCount = 0;
        this.currentPage = 0;
        totalRowCount = 0L;
        this.pageSize = 0;
        this.pageBarcodeLength=pageBarcodeLength;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        totalRowCount = totalCount;
        initialize();
    }

    /**
     * Both neighbours are clamped, so on the last page getNextPage returns the same page, and on
     * page 1 getPreviousPage returns 1.
     */
    public int getNextPage() {
        return currentPage < pageCount ? currentPage + 1 : pageCount;
    }

    public int getPreviousPage() {
        return currentPage > 1 ? currentPage - 1 : 1;
    }

    /**
     * Clamps currentPage into the page range by the same ceiling division. With totalCount 0 the
     * page count is 0, so any currentPage of 1 or more returns 0. A pageSize of 0 throws
     * ArithmeticException.
     */
    public static int validate(int currentPage, int pageSize, long totalCount) {
        if(currentPage < 1)
            return 1;
        int pageCount;
        return currentPage <= (pageCount = (int) (((totalCount + (long) pageSize) - 1L) / pageSize)) ? currentPage
                : pageCount;
    }

    /**
     * The window spans pageBarcodeLength+1 numbers, clipped at both ends. Length 10, page 7 of 20:
     * before 5, after 5, window 2..12, header and footer both true. Page 2: start -3 is clipped to
     * 1 and end becomes 11. Page 19 of 20: end 24 is clipped to 20 and start becomes 10.
     */
    public void setPageBarcodeLength(int pageBarcodeLength) {
        this.pageBarcodeLength = pageBarcodeLength;
        int tempcurrentPage = getCurrentPage();
        int temppageCount = getPageCount();
        int before = pageBarcodeLength / 2;
        int after = pageBarcodeLength - before;
        int tempstart = tempcurrentPage - before;
        int tempend = tempcurrentPage + after;
        if (tempstart <= 1) {
            tempstart = 1;
            tempend = 1 + pageBarcodeLength;
            if (tempend >= temppageCount) {
                tempend = temppageCount;
            }
        }
        if (tempend >= temppageCount) {
            tempend = temppageCount;
            tempstart = temppageCount - pageBarcodeLength;
            if (tempstart < 1) {
                tempstart = 1;
            }
        }
        header = tempstart > 1;
        footer = tempend < temppageCount;
        start = tempstart;
        end = tempend;
    }

    /**
     * Does not recompute start, end, header or footer.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Lower-case "s" in the name; the getter is getPageSize.
     */
    public void setPagesize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalRowCount(long totalRowCount) {
        this.totalRowCount = totalRowCount;
    }

    public long getTotalRowCount() {
        return totalRowCount;
    }

    public boolean getHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean getFooter() {
        return footer;
    }

    public void setFooter(boolean footer) {
        this.footer = footer;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

}
