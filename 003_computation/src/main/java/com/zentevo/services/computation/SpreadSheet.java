/*
 * Keeps a spreadsheet of formula cells and subscribed input values, all looked up by name in one
 * shared table, and recalculates the cells in level order. The Dispatcher subscribes the channel
 * to the subscribed data names, and each notification only stores the latest value. sample() then
 * pushes changed values into the sheet, and compute() walks the cells, which must first be sorted
 * by orderCells or restored as ordered. Cells queue their names through toPublish, and publish()
 * drains that queue either onto the channel or into another object found through the process
 * finder. Serialization writes and reads the order flag, the static SS tables, the cells and then
 * the subscribed data, and rebuilds references only after everything is loaded.
 */
package com.zentevo.services.computation;

import com.zentevo.data.Data;
import com.zentevo.data.IData;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.AbstractListener;
import com.zentevo.orb.space.IChannel;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.Topic;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

public class SpreadSheet implements Externalizable, ISpreadSheetRuntime, ISpreadSheetConfig {

    /** serial version id */
    private static final long serialVersionUID = 10000L;

    /** class logger */
    protected final Category logger = Category.getInstance(Computation.class.getName());

    /** service name */
    private static final transient String SERVICE = "calculation";

    /** instance name */
    protected transient String instance = SERVICE + "1";

    /** Vector of cells */
    private transient Vector cells = new Vector();

    /** Vector of subscribed data */
    protected transient Vector subscribeds = new Vector();

    /** Cell table */
    private transient Map objTable = new HashMap();

    /** Flag to indicate if cells are well ordered */
    private transient boolean isOrdered = false;

    // specific implementation

    /** value initialiser/calculator/serializer */
    private transient ExpressionParserCalculatorVisitor calculator = new ExpressionParserCalculatorVisitor(this);

    /** notification dispatcher */
    private transient SpreadSheet.Dispatcher dispatcher = new SpreadSheet.Dispatcher();

    /** Computation */
    protected transient Computation computation;

    /** publisher */
    private transient SpreadSheet.Publisher publisher = new SpreadSheet.Publisher();
    
    /**
     * When true, compute sets toUpdate on every cell after computing it.
     */
    private transient boolean forceCompute = false;

    /** Statistic data */
    protected static long nbReceivedMessages =0L;
    protected static long nbSendedMessages =0L;
    
    
    /**
     * set the channel on wich the spreadsheet must listen
     * & publish calculated values
     **/
    public void start(IChannel channel) {
        // The name list is taken from subscribeds at this moment, so subscribed data created later
        // is not part of this subscription.
        dispatcher.start(channel);
    }

    public void setComputation(Computation c) {
        computation = c;
    }

    /** set the channel on wich the spreadsheet must not listen anymore */
    public void stop(IChannel channel) {
        dispatcher.stop(channel);
    }
    // implementation ISpreadSheetRuntime

    /**
     * This method is called by calculated cells to signal a value that may be
     * sent
     */
    public void toPublish(String cellName) {
        // Names are appended without removing duplicates, so a cell queued twice is published
        // twice.
        publisher.toPublish(cellName);
    }

    /**
     * This method sends all recorded value to publish
     */
    public void publish(IChannel channel) {
        publisher.publish(channel);
    }
    // implementation ISpreadSheetConfig
    /**
     * set the instance name of this spreadsheet
     * @param name
     * the name
     */
    public void setInstance(String name) {
        instance = name;
    }

    /** get a object on witch the visitor will act during the parsing */
    public ExpressionParserVisitor getCalculatorVisitor() {
        return calculator;
    }

    /**
     * transform a name into a master and a synonymous
     * @param name
     * name to translate
     * @return
     * the master name and its synonymous
     */
    public String[] getSynonymous(String name) throws SpreadsheetException {
        // Example with instance "calculation1": "x" gives master "calculation.calculation1.x" and
        // synonym "x"; "calculation1.x" gives the same pair; "other.x" gives master
        // "calculation.other.x" and that same string as synonym; "plc.a.b" stays as both master
        // and synonym. A name with no tokens reaches the default branch and nextToken throws
        // NoSuchElementException.
        String master, synonymous;
        StringTokenizer tokenizer = new StringTokenizer(name, ".");
        switch (tokenizer.countTokens()) {
            case 1 :
                // short name
                master = SERVICE + "." + instance + "." + name;
                synonymous = name;
                break;
            case 2 :
                master = SERVICE + "." + name;
                if (instance.equals(tokenizer.nextToken()))
                    synonymous = tokenizer.nextToken();
                else
                    synonymous = master;
                break;
            default :
                if (SERVICE.equals(tokenizer.nextToken())
                    && instance.equals(tokenizer.nextToken()))
                    synonymous = tokenizer.nextToken();
                else
                    synonymous = name;
                master = name;
        }
        return new String[] { master, synonymous };
    }

    public Set getCellNames() {
        return objTable.keySet();
    }

    /**
     * check the coherence of a name
     * @param name
     * the name to check
     * @return
     * true if name is coherented
     */
    public boolean isNameOk(String name) {
        // Stays empty only for a two-token name, so the instance check below rejects only medium
        // names from another instance.
        String service = new String("");
        StringTokenizer tokenizer = new StringTokenizer(name, ".");
        switch (tokenizer.countTokens()) {
            case 1 : // short name
                break;
            case 5 : // normal name
            case 4 : // second form
            // Three to five tokens need a known service and then fall through to read the instance
            // token, which any non-empty service accepts, so "plc.dev.v" and "calculation.other.x"
            // pass while "other.x", six tokens or an empty name fail.
            case 3 :
                service = tokenizer.nextToken();
                if (!(service.equals(SERVICE)
                    || service.equals("plc")
                    || service.equals("device")))
                    return false;
            case 2 : // medium name
                String instance2 = tokenizer.nextToken();
                if (!instance2.equals(instance) && service.equals(""))
                    return false;
                break;
            default :
                return false;

        }
        return true;
    }

    /**
     * check a name to be contained inside this spreadsheet
     * @param name
     * @return
     * true if the name belongs to this spreadsheet
     */
    public boolean isCellName(String name) {
        String service = null;
        StringTokenizer tokenizer = new StringTokenizer(name, ".");
        switch (tokenizer.countTokens()) {
            case 1 : // short name
                break;
            case 5 : // normal name
            case 4 : // second form
            // Stricter than isNameOk: the service must be this one and the instance must match, so
            // "calculation.calculation1.x" passes but "plc.a.b" and "calculation.other.x" do not.
            case 3 :
                service = tokenizer.nextToken();
                if (!service.equals(SERVICE))
                    return false;
            case 2 : // medium name
                String instance2 = tokenizer.nextToken();
                if (!instance2.equals(instance))
                    return false;
                break;
            default :
                return false;

        }
        return true;
    }

    public ReferencedObject getReferencedObject(String name) {
        return (ReferencedObject) objTable.get(name);
    }

    public Cell getCell(String name) {
        return (Cell) objTable.get(name);
    }

    public ICellConfig createCell(String name) throws SpreadsheetException {
        // The duplicate check runs before the name check; a name already used by subscribed data
        // throws ClassCastException here rather than the duplicate error.
        ICellRuntime cell = getCell(name);
        if (cell != null)
            throw new SpreadsheetException("Cell already exists");
        if (!isNameOk(name))
            throw new SpreadsheetException("Not a cell name");
        cell = new Cell(name, this);
        addCell(cell);
        // Any new cell invalidates the ordering, so orderCells must run again before compute.
        isOrdered = false;
        return (ICellConfig) cell;

    }

    /**
     * Creates and registers subscribed data on first request; notify also calls this, so an
     * unknown source name becomes new subscribed data.
     */
    public SubscribedData getSubscribed(String name) {
        SubscribedData data = (SubscribedData) objTable.get(name);
        if (data != null)
            return data;
        data = new SubscribedData(name, this);
        addSuscribed(data);
        return data;
    }

    private void addCell(ICellRuntime cell) {
        cells.addElement(cell);
        objTable.put(cell.getName(), cell);
    }

    private void addSuscribed(SubscribedData data) {
        subscribeds.addElement(data);
        objTable.put(data.getName(), data);
    }
    // implementation ISpreadSheetRuntime

    public IData getValue(String name) throws SpreadsheetException {
        // The key is the name exactly as stored, with no synonym translation; an absent name
        // throws rather than returning null.
        ReferencedObject obj = (ReferencedObject) objTable.get(name);
        if (obj == null)
            throw new SpreadsheetException("Unknown variable");
        return obj.getValue();

    }

    /**
     * recalculate all cells
     * @throws SpreadsheetException
     */
    public void compute() throws SpreadsheetException {
        // Each cell is computed after all cells of a lower level, in the order left by orderCells.
        if (!isOrdered)
            throw new SpreadsheetException("Cells are not ordered");
        Cell current;
        for (int i = 0, max = cells.size(); i < max; i++) {
            current = (Cell) cells.elementAt(i);
            current.compute();
            if(forceCompute) 
                current.toUpdate = true;
        }
    }

    public void forceCumpute(boolean periodicUpdate) {
        this.forceCompute = periodicUpdate;
    }
    
    /**
     * order the cells in ascendant level (i.e. the leaves first)
     *
     */
    public void orderCells() {
        // Example with levels [2,0,1]: for i=0, j=2 swaps in level 1 giving [1,0,2], and current
        // becomes that cell; j=1 then swaps in level 0 giving [0,1,2]; for i=1 nothing moves. Each
        // position ends with the lowest remaining level, and equal levels may change relative
        // order.
        Cell current, next;
        int n = cells.size();
        for (int i = 0; i < n; i++) {
            current = (Cell) cells.elementAt(i);
            for (int j = n - 1; j > i; j--) {
                next = (Cell) cells.elementAt(j);
                if (next.getLevel() < current.getLevel()) {
                    cells.setElementAt(next, i);
                    cells.setElementAt(current, j);
                    current = next;
                }

            }
        }
        isOrdered = true;
    }

    /**
     * sample all updated data
     *
     */
    public void sample() {
        // Each SubscribedData compares its last received value with its current one and only
        // propagates when they differ.
        for (int i = 0, n = subscribeds.size(); i < n; i++)
            ((SubscribedData) subscribeds.elementAt(i)).sample();
    }

    /** Writes the class to the Stream */
    public void writeExternal(ObjectOutput strm) throws IOException {
        // The write order here must match readExternal step for step: flag, string, three static
        // SS tables, cell count and cells, then subscribed count and data.
        int n;
        strm.writeBoolean(isOrdered);
        strm.writeUTF("");
        SSVariable.writeExternal(strm);
        SSString.writeExternal(strm);
        SSInteger.writeExternal(strm);
        n = cells.size();
        strm.writeInt(n);
        for (int i = 0; i < n; i++)
            ((ICellConfig) cells.elementAt(i)).writeExternal(strm);
        n = subscribeds.size();
        strm.writeInt(n);
        for (int i = 0; i < n; i++)
            ((ReferencedObject) subscribeds.elementAt(i)).writeExternal(strm);
    }

    /** Reads the class from the Stream */
    public void readExternal(ObjectInput strm)
        throws IOException, ClassNotFoundException {
        int i, n;
        // Restoring the flag lets compute run straight after reading a sheet that was ordered when
        // written.
        isOrdered = strm.readBoolean();
        strm.readUTF(); // unused string field
        SSVariable.readExternal(strm);
        SSString.readExternal(strm);
        SSInteger.readExternal(strm);
        n = strm.readInt();
        // Installed statically on Cell before any cell is read, so the visitor wraps the same
        // stream the cells read from.
        Cell.setSerializeVisitor(new ExpressionParserDeserializeVisitor(strm));
        ICellRuntime cell;
        for (int j = 0; j < n; j++) {
            // Cells start nameless and get their name from the stream, so addCell after reading
            // keys the table by the read name; cells and data are appended without clearing
            // existing entries.
            cell = new Cell(null, this);
            cell.readExternal(strm);
            addCell(cell);
        }
        int m = strm.readInt();
        SubscribedData data;
        for (i = 0; i < m; i++) {
            data = new SubscribedData(null, this);
            data.readExternal(strm);
            addSuscribed(data);
        }
        // References are built only after every cell and subscribed data is in the table, so a
        // name resolves whatever its position in the stream.
        for (i = 0; i < m; i++)
            ((SubscribedData) subscribeds.elementAt(i)).buildReferences();
        for (i = 0; i < n; i++)
            ((ICellRuntime) cells.elementAt(i)).buildReferences();
    }

    /**
     * Print the direct description of this spread sheet
     * @return
     * a description
     */
    public String toString() {
        return toString(false);
    }

    /**
     * Lists cells in current vector order with level and value, then subscribed data; detailed
     * mode adds each object's reference lists.
     */
    public String toString(boolean detailed) {
        StringBuffer strn = new StringBuffer();
        Cell current;
        for (int i = 0, n = cells.size(); i < n; i++) {
            current = (Cell) cells.elementAt(i);
            strn.append(current);
            strn.append("  level=");
            strn.append(current.getLevel());
            strn.append(", value=");
            strn.append(current.getValue());
            strn.append('\n');
            if (detailed) {
                strn.append(" referenced: ");
                strn.append(current.printReferenced());
                strn.append('\n');
                strn.append(" referencing: ");
                strn.append(current.printReferencing());
                strn.append('\n');
            }
        }
        strn.append("Subscribed data:\n");
        SubscribedData data;
        for (int i = 0, n = subscribeds.size(); i < n; i++) {
            data = (SubscribedData) subscribeds.elementAt(i);
            strn.append(data);
            strn.append(", value=");
            strn.append(data.getValue());
            strn.append('\n');
            if (detailed) {
                strn.append(" referencing: ");
                strn.append(data.printReferencing());
                strn.append('\n');
            }
        }
        return strn.toString();
    }
    // inner classes

    /**
     * permance the work of subscription and calculation
     */
    public class Dispatcher implements AbstractListener {
        private ISubscriber subscriber;
        /** Creates a new instance of Dispatcher */
        public Dispatcher() {
        }
        /** subscribe the spread sheet */
        public void start(IChannel channel) {
            String[] names = new String[subscribeds.size()];
            for (int i = 0, n = names.length; i < n; i++)
                names[i] = ((SubscribedData) subscribeds.elementAt(i)).name;
            // The returned handle is kept for stop, so start must run before stop.
            subscriber = channel.subscribe(names, 0, this);
        }
        /** unsubsribe the spread sheet */
        public void stop(IChannel channel) {
            channel.unSubscribe(subscriber);
        }
        /**
         * notification callback interface
         * @param obj
         * incoming value
         * @param src
         * name of the object
         */
        public void notify(Object obj, String src) {
            // Runs on the channel callback; it only records the latest value, and propagation
            // waits for sample().
            if (logger.isDebugEnabled())
                logger.debug(
                    "notification for: " + src + " value: " + obj);
            SubscribedData subscribedData = getSubscribed(src);
            if (subscribedData != null) {
                try {
                    Data data = (Data) obj;
                    // computation must be set first, otherwise the NullPointerException is caught
                    // below and the update is dropped; a non-Data value is dropped the same way,
                    // and either way nothing is logged.
                    computation.addStatistic(3,"Messages received",Long.toString(++nbReceivedMessages));
                    subscribedData.update(data);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * this class manage the channel publication
     */
    public class Publisher {
        /** list of values and names to be published */
        private transient Vector toBePublished = new Vector();

        /**
         * add a list of value to be published
         */
        public synchronized void toPublish(String cellName) {
            toBePublished.addElement(cellName);
        }

        /**
         * realise the effective push in channel
         */
        public synchronized void publish(IChannel channel) {
            String prefix = SpreadSheet.SERVICE + "." + instance + ".";
            Enumeration entries;
            String cellName;
            String service, variable;
            ICellRuntime cell;
            if (logger.isDebugEnabled() && toBePublished.size() > 0)
                logger.debug(
                    "publishing " + toBePublished.size() + " values in " + instance);
            for (entries = toBePublished.elements();
                entries.hasMoreElements();	) {
                cellName = (String) entries.nextElement();
                cell = getCell(cellName);
                // A fresh Data carries the cell's float, quality and republished flag, so the
                // cell's own value object is never sent.
                Data value = new Data();
                value.setFloat(cell.getValue().getFloat());
                value.setQuality(cell.getValue().getQuality());
                value.setRepublished(cell.getValue().isRepublished());
                if (logger.isDebugEnabled())
                    logger.debug("CellName is " + cellName + " with value "+value);

                // Dotted names are written into another object; plain names go on the channel,
                // e.g. "x" as "calculation.calculation1.x".
                if (cellName.indexOf(".") >= 0) {
                	//Republish cell
                	String deviceName= cellName;
                    service = Topic.deviceTopicOfControl(cellName);
                    // A name whose service or variable cannot be found is logged and skipped, and
                    // is still removed from the queue at the end.
                    if (service == null) {
                        logger.error(
                            "Can't find service in " + cellName);
                        continue;
                    }
                    variable = Topic.controlNameOfControl(cellName);
                    if (variable == null) {
                        logger.error(
                            "Can't find variable in " + cellName);
                        continue;
                    }
                    try {
                        // The value is written as a string; on failure the error is logged and the
                        // sent-message counter is not increased.
                        TFProcess.getProcess().getFinder().getObject(service).setStringValue(variable,value.getString());
                        
                        computation.addStatistic(5,"Messages writed",Long.toString(++nbSendedMessages));
                    } catch (Exception e) {
                    	logger.error("Error writing value",e);
                    }
                } else {
                	// Publish a new cell value
                    channel.publish(value, prefix + cellName);

                }

            }
            // The queue is cleared after every pass, including skipped and failed entries, so
            // nothing is retried.
            toBePublished.removeAllElements();

        }
    }
    
  
}
