/*
 * Abstract cursor over records that either sit in an in-memory list or stream from a database
 * result set, with a null _data marking the database case. Subclasses supply read,
 * internalRecursiveSave (through save), getCurrent, duplicate and recursiveReset. The base class
 * keeps the row number and the bof/eof/empty flags, calling save before it leaves a row and read
 * after it lands on one. Callers either loop with moveNext, whose first call keeps the row already
 * positioned, or wrap work in startIteration/endIteration, which rejects nesting and at the end
 * saves, closes the statement and releases the transaction. Insert, append, remove and setPosition
 * work only on in-memory lists outside an iteration, and the state can be externalized, rendered
 * as XML or queried through named fields such as current, eof and [index].
 */
package ixtazo.hubedition.runtimeplatform.db;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ixtazo.hubedition.runtimeplatform.DBTransactionManager;
import ixtazo.hubedition.runtimeplatform.InvalidDBTransactionManagerAccess;
import ixtazo.hubedition.runtimeplatform.InvalidReleaseException;
import ixtazo.hubedition.runtimeplatform.RecursiveIterationException;
import ixtazo.hubedition.runtimeplatform.VarValue;
import ixtazo.hubedition.util.Enumerator;
import ixtazo.hubedition.util.IDisposable;
import ixtazo.hubedition.util.StringUtils;

public abstract class RecordList implements Enumerator, Externalizable, Serializable
{

    /**
     * A null list marks a database-backed list read through _reader; a non-null list holds the
     * rows in memory and is the only mode that allows insert, append, remove and setPosition.
     */
    protected List _data = new ArrayList();

    public List getData()
    {
        return _data;
    }

    /**
     * Open result set while rows stream from the database; closeDataReader sets it back to null
     * once rows run out or iteration ends.
     */
    protected OSResultSet _reader = null;

    /**
     * Switches to database mode by dropping the in-memory list and moves the result set onto its
     * first row at once, so row 0 is already current; _firstRead is set so the first moveNext
     * consumes that row instead of skipping it. A result set with no rows is marked empty and eof
     * and closed right away, which also releases the transaction.
     */
    public void setReader(OSResultSet reader) throws Exception, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        _reader = reader;
        _data = null;
        _firstRead = true;
        if (_reader.next())
        {
            _eof = false;
            _bof = true;
            _empty = false;
            _currentRowNumber = 0;
        }
        else
        {
            _eof = true;
            _bof = true;
            _empty = true;
            _currentRowNumber = 0;
            closeDataReader();
        }
    }
    
    /**
     * Zero-based index of the current row; in database mode it counts how many times the result
     * set has moved past its first row.
     */
    protected int _currentRowNumber = 0;

    public int getCurrentRowNumber()
    {
        return _currentRowNumber;
    }

    /**
     * Only moves the index and recomputes bof; unlike setPosition it neither saves the old row nor
     * reads the new one, and it always clears eof.
     */
    public void setCurrentRowNumber(int rowNumber)
    {
        _currentRowNumber = rowNumber;
        _bof = (_currentRowNumber == 0);
        _eof = false;
    }

    public boolean _saveRec = false;

    /**
     * Returns -1 for a database-backed list, where no row count is held.
     */
    public int getReturnedRowCount()
    {
        if (_data != null)
        {
            return _data.size();
        }
        return -1;
    }

    protected boolean _bof = true;

    public boolean isBof()
    {
        return _bof;
    }

    protected boolean _eof = true;

    public boolean isEof()
    {
        return _eof;
    }

    /**
     * Insert clears it, remove recomputes it from the list size, and reset and setReader set it
     * from the rows found.
     */
    protected boolean _empty = true;

    public boolean isEmpty()
    {
        return _empty;
    }
    
    protected DbTransaction _transaction;

    protected boolean _firstRead = true;

    protected boolean _iterating = false;

    public boolean isIterating()
    {
        return _iterating;
    }

    protected String _optimizedFields;

    public String getOptimizedFields()
    {
        return _optimizedFields;
    }

    public void setOptimizedFields(String optimizedFields)
    {
        _optimizedFields = optimizedFields;
    }

    public RecordList(IDisposable disposable)
    {

    }
    
    public RecordList(DbTransaction trans)
    {
        _transaction = trans;
    }

    /**
     * Fields are read in the same order writeExternal writes them: empty, eof, bof, row number,
     * list. A list written as null, as a database-backed one would be, comes back as an empty
     * list, so a deserialized RecordList is always in memory with no reader. Errors other than
     * ClassNotFoundException are rewrapped as IOException keeping the original stack trace.
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        try
        {
            _empty = input.readBoolean();
            _eof = input.readBoolean();
            _bof = input.readBoolean();
            _currentRowNumber = input.readInt();
            _data = (List)input.readObject();
            if (_data == null)
                _data = new ArrayList();
            _reader = null;
        }
        catch (ClassNotFoundException cne)
        {
            throw cne;
        }
        catch (Exception e)
        {
            IOException ioe = new IOException(e.getMessage());
            ioe.setStackTrace(e.getStackTrace());
            throw ioe;
        }
    }

    /**
     * Only the three flags, the row number and the list go into the stream; the reader,
     * transaction and iteration state do not. Any change of order here must be mirrored in
     * readExternal.
     */
    public void writeExternal(ObjectOutput output) throws IOException
    {
        try
        {
            output.writeBoolean(_empty);
            output.writeBoolean(_eof);
            output.writeBoolean(_bof);
            output.writeInt(_currentRowNumber);
            output.writeObject(_data);
        }
        catch (Exception e)
        {
            IOException ioe = new IOException(e.getMessage());
            ioe.setStackTrace(e.getStackTrace());
            throw ioe;
        }
    }

    /**
     * Returns at once when no reader is open, so it can be called again after rows ran out.
     * Otherwise closes the statement behind the result set, drops the reader and then hands
     * _transaction back to the current DBTransactionManager.
     */
    public void closeDataReader() throws InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        if (_reader == null)
            return;
        if (_reader != null)
        {        
            Statement smt = _reader.getStatement();
            if (smt != null)
            {
                smt.close();              
            }
        }              
        
	_reader = null;	
	
        DBTransactionManager.getCurrent().releaseTransaction(_transaction);
    }

    public abstract void internalRecursiveSave() throws Exception;

    /**
     * Called before every move off a row so the subclass can persist changes made to it.
     */
    protected void save() throws Exception
    {
        internalRecursiveSave();
    }

    public abstract void read() throws Exception;

    /**
     * The flag is set before reset and read, so a nested call on the same list throws instead of
     * resetting the cursor under an outer loop. When rows exist, row 0 is read so getCurrent has
     * data before any moveNext.
     */
    public void startIteration() throws Exception, RecursiveIterationException
    {
        if (_iterating)
            throw new RecursiveIterationException("Detected a recursive iteration over the same recordlist.");

        _iterating = true;
        reset();
        if (!isEof())
            read();
    }

    /**
     * Throws without a matching startIteration. The current row is saved before the reader is
     * closed and the transaction released.
     */
    public void endIteration() throws Exception, InvalidDBTransactionManagerAccess, InvalidReleaseException, RecursiveIterationException, SQLException
    {
        if (!_iterating)
            throw new RecursiveIterationException("Called EndIteration while the recordlist was not being iterated...");
        _iterating = false;
        save();
        closeDataReader();
    }

    /**
     * In memory, the current row is saved before the index goes back to 0, and the flags are
     * rebuilt from the list size: 3 rows give bof true, eof false, empty false, while 0 rows give
     * all three true. In database mode only _firstRead and the row number change.
     */
    public void reset() throws Exception
    {
        _firstRead = true;
        if (_data != null)
        {
            save();
            if (_data.size() > 0)
            {
                _bof = true;
                _eof = false;
                _empty = false;
            }
            else
            {
                _bof = true;
                _eof = true;
                _empty = true;
            }
        }

        _currentRowNumber = 0;
    }

    /**
     * Returns !eof after the move, and false without moving once eof is set. Database mode asks
     * the result set for the next row and closes it on the first miss.
     */
    public boolean advance() throws Exception, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        if (_eof)
            return false;

        if (_data == null)
        {
            if (_reader != null && _reader.next())
            {
                _currentRowNumber++;
                _bof = false;
            }
            else
            {
                _eof = true;
                closeDataReader();
            }
        }
        else
        {
            // In memory, the current row is saved before the cursor moves and the new row is read
            // after. On the last row it is saved and eof is set, but the row number stays on that
            // last row.
            if (_currentRowNumber + 1 < _data.size())
            {
                save();
                _currentRowNumber++;
                _bof = false;
                read();
            }
            else
            {
                save();
                _eof = true;
            }
        }
        return !_eof;
    }

    /**
     * Calls advance index times whatever eof says; a zero or negative count moves nothing. With 3
     * in-memory rows at row 0, advance(2) lands on row 2 with eof still false, and a third call
     * keeps row 2 and sets eof.
     */
    public boolean advance(int index) throws Exception, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        while (index-- > 0)
        {
            advance();
        }
        return !_eof;
    }

    public abstract Object getCurrent();

    /**
     * The first call after setReader, reset or startIteration only clears _firstRead and reports
     * the row already current; later calls advance. An empty list returns false on the first call
     * because eof is already set.
     */
    public boolean moveNext() throws Exception, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        if (!_firstRead)
            advance();
        else
            _firstRead = false;

        return !isEof();
    }

    public abstract RecordList duplicate() throws Exception;

    /**
     * Stores rec.duplicate() rather than rec itself. The index is clamped to 0..size, so -5
     * inserts at the front and any value past the end appends.
     */
    public void insert(IRecord rec, int index) throws Exception, IllegalStateException
    {
        if (_data == null)
            throw new IllegalStateException("Insert is not a valid operation for database recordlists.");
        if (_iterating)
            throw new IllegalStateException("Insert is not a valid operation inside a StartIteration/EndIteration block.");

        if (index < 0)
            index = 0;
        if (index > _data.size())
            index = _data.size();

        if (index == _data.size())
        {
            _data.add(rec.duplicate());
        }
        else
        {
            _data.add(index, rec.duplicate());
        }

        // Inserting at or before the current row shifts that row right, so the index follows it:
        // with current row 2, inserting at 1 makes it 3.
        if (index <= _currentRowNumber)
            _currentRowNumber++;
        // Insert into an empty list: the shift above has made the row number 1, so it is put back
        // to 0 and the new sole record is read as current.
        if (index == 0 && _data.size() == 1)
        {
            _currentRowNumber = 0;
            read();
            _eof = false;
        }
        else
            _eof = (_currentRowNumber + 1 == _data.size());

        _bof = (_currentRowNumber == 0);
        _empty = false;
    }

    public void append(IRecord rec) throws Exception, IllegalStateException
    {
        if (_data == null)
            throw new IllegalStateException("Append is not a valid operation for database recordlists.");
        if (_iterating)
            throw new IllegalStateException("Append is not a valid operation inside a StartIteration/EndIteration block.");

        // size + 1 is clamped down to size inside insert, so the record goes at the end.
        insert(rec, _data.size() + 1);
    }

    public void remove(int index) throws Exception, IllegalStateException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        // eof is captured before any move so a removal leaves it as it was unless the list becomes
        // empty.
        boolean shouldBeEof = _eof;
        if (_data == null)
            throw new IllegalStateException("Remove is not valid for database recordlists");
        if (_iterating)
            throw new IllegalStateException("Remove is not a valid operation inside a StartIteration/EndIteration block.");

        if (index < 0 || index >= _data.size())
            return;

        // Removing the current row first steps to the next one, saving the old row and reading the
        // next; on the last row advance only saves and sets eof.
        if (_currentRowNumber == index)
            advance();

        _data.remove(index);

        // The index moves back to follow the same record: with 3 rows at current 1, remove(1)
        // advances to 2, deletes row 1 and ends at 1, the record that was at 2.
        if (index <= _currentRowNumber)
            _currentRowNumber--;

        // Only reached from 0, as when the sole row is removed: 1 row at 0, remove(0) empties the
        // list and skips read and save.
        if (_currentRowNumber < 0)
            _currentRowNumber = 0;
        else
        {
            read();
            save();
        }

        _empty = (_data.size() > 0 ? false : true);

        _bof = (_currentRowNumber == 0);
        if (_empty)
            _eof = true;
        else
            _eof = shouldBeEof;
    }

    public abstract void recursiveReset() throws Exception;

    /**
     * Saves the row being left, then moves and reads the target. The last row or any larger number
     * sets eof, so with 3 rows setPosition(2) gives eof true while setPosition(1) leaves it false;
     * bof is cleared in both cases.
     */
    public void setPosition(int rowNumber) throws Exception, IllegalArgumentException, IllegalStateException
    {
        if (_data == null)
            throw new IllegalStateException("SetPosition is not a valid operation for database recordlists.");
        if (rowNumber < 0)
            throw new IllegalArgumentException("rowNumber " + new Integer(rowNumber) + " " + "rowNumber must be 0 or a positive integer value");

        if (rowNumber < _data.size() - 1)
        {
            save();
            _currentRowNumber = rowNumber;
            _bof = false;
            _eof = false;
            read();
        }
        else
        {
            save();
            _currentRowNumber = rowNumber;
            _bof = false;
            _eof = true;
            read();
        }
    }

    /**
     * Writes a Record.List element; with depth above zero it holds the current record, the cursor
     * flags and, when no reader is open, at most the first 100 rows, each rendered one level
     * shallower. At depth 0 only a deferred-evaluation element is appended.
     */
    public void toXml(Object o, Element parent, String name, int depth) throws DOMException
    {
        Element recordList = VarValue.appendChild(parent, "Record.List");
        if (name != null)
            VarValue.appendAttribute(recordList, "debug.field", name);
        if (depth > 0)
        {
            Object current = getCurrent();
            VarValue.invokeToXml(current, this, recordList, "Current", depth - 1);
            VarValue.appendAttribute(recordList, "EOF", new Boolean(isEof()));
            VarValue.appendAttribute(recordList, "BOF", new Boolean(isBof()));
            VarValue.appendAttribute(recordList, "CurrentRowNumber", new Integer(getCurrentRowNumber()));
            VarValue.appendAttribute(recordList, "ReturnedRowCount", new Integer(getReturnedRowCount()));
            VarValue.appendAttribute(recordList, "Empty", new Boolean(isEmpty()));
            if (_reader == null)
            {
                // dump in-memory recordlist if has a few records (that might be useful for debug)
                if (_data != null)
                {
                    for (int i = 0; i < _data.size(); i++)
                    {
                        if (i < 100)
                        {
                            VarValue.invokeToXml(_data.get(i), this, recordList, "[" + i + "]", depth - 1);
                        }
                    }
                }
                VarValue.appendAttribute(recordList, "debug.inMemory", "true");
            }
            else
            {
                VarValue.appendAttribute(recordList, "debug.inMemory", "false");
            }
        }
        else
        {
            VarValue.appendDeferredEvaluationElement(recordList);
        }
    }

    /**
     * Resolves the first segment of name against the cursor properties or a bracketed row index
     * and, when a value was found and more of the path remains, continues the lookup on that value
     * with the tail. An unknown segment leaves the record not found.
     */
    public void evaluateFields(VarValue record, Object inH, String inField, String name) throws Exception, IllegalAccessException, IllegalArgumentException
    {
        String lowerName = VarValue.getHead(name);
        String tail = VarValue.getTail(name);
        record.setFound(false);
        if (StringUtils.equals(lowerName, "current"))
        {
            Object current = getCurrent();
            record.setValue(current);
        }
        else if (StringUtils.equals(lowerName, "eof"))
        {
            record.setValue(new Boolean(isEof()));
        }
        else if (StringUtils.equals(lowerName, "bof"))
        {
            record.setValue(new Boolean(isBof()));
        }
        else if (StringUtils.equals(lowerName, "currentrownumber"))
        {
            record.setValue(new Integer(getCurrentRowNumber()));
        }
        else if (StringUtils.equals(lowerName, "returnedrowcount"))
        {
            record.setValue(new Integer(getReturnedRowCount()));
        }
        else if (StringUtils.equals(lowerName, "empty"))
        {
            record.setValue(new Boolean(isEmpty()));
        }
        else if (lowerName.startsWith("[") && lowerName.endsWith("]"))
        {
            // Strips the brackets: [12] gives 12 and [i] gives i.
            String indexName = lowerName.substring(1, 1 + lowerName.length() - 2);
            evaluateRecordAt(record, indexName);
        }
        if (record.isFound() && tail != null)
        {
            record.evaluateFields(this, lowerName, tail);
        }
    }

    /**
     * A literal number is used as is; anything else is evaluated on the record's stack at its
     * stack level, and a null result leaves the value not found. A non-null result is cast to
     * Integer.
     */
    private void evaluateRecordAt(VarValue record, String indexName) throws Exception, IllegalAccessException, IllegalArgumentException
    {
        record.setFound(false);
        // try evaluate the expression. note that it can be literal or a variable/expression
        int index;
        try
        {
            index = Integer.parseInt(indexName.trim());
        }
        catch (NumberFormatException e)
        {
            Object evaluatedIndex = record.getStack().evaluate(indexName, record.getStackLevel());
            if (evaluatedIndex == null)
                return;

            index = ((Integer)evaluatedIndex).intValue();
        }

        // An index outside the list, or any index of a database-backed list, leaves the value not
        // found.
        if (_data == null || index < 0 || index >= _data.size())
            return;

        record.setValue(_data.get(index));
    }

    /**
     * Rebuilds a cursor position by replaying moves from row 0: eof true walks to the end,
     * otherwise currentRowNumber calls to advance are made, so 2 lands on row 2. endIteration runs
     * in finally, so the row reached is saved and any reader closed even when a move throws.
     */
    public void restoreRecordListState(int currentRowNumber, boolean eof) throws Exception, InvalidDBTransactionManagerAccess, InvalidReleaseException, RecursiveIterationException, SQLException
    {
        try
        {
            startIteration();
            if (eof)
            {
                while (!isEof())
                {
                    advance();
                }
            }
            else
            {
                advance(currentRowNumber);
            }
        }
        finally
        {
            endIteration();
        }
    }

}
