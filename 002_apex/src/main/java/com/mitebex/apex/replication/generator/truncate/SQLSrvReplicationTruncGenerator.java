package com.mitebex.apex.replication.generator.truncate;

import com.mitebex.apex.contextswitch.dialect.SQLServerDialect;
import com.mitebex.apex.contextswitch.generator.AbstractGenerator;
import com.mitebex.apex.contextswitch.generator.ForeignKey;
import com.mitebex.apex.contextswitch.generator.truncate.SQLServerTruncationStatementsGenerator;
import com.mitebex.apex.replication.TableView;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SQLSrvReplicationTruncGenerator extends SQLServerTruncationStatementsGenerator implements ReplicationTruncationGenerator {
	public static boolean z;
	
	public void printAllReferenced(Connection con, String tblToTrunc, List<String> nonHndlTbls, List<String>skipTbls,
										boolean printGraph){
		boolean exitWhile = z;
		List<TableView> tbls = new ArrayList<TableView>();
		
		// List of all tables including tables that should be included if the tablename
		// is truncated.
		findAllRefTables(tbls, con, tblToTrunc, nonHndlTbls, skipTbls);
		
		// Order tables by name
		Collections.sort(nonHndlTbls);
		
		StringBuilder sb = new StringBuilder(STRINGS[24] );
		sb.append("");
		sb.append(nonHndlTbls.size());
		sb.append("");
		int tableCnt = 0;
		if (!nonHndlTbls.isEmpty()) {
			do {
				// List all tables.
				sb.append("" + nonHndlTbls.get(tableCnt) + "");
				if(	tableCnt >= (nonHndlTbls.size() - 1) ){ break;}
				sb.append("");
				tableCnt++;
			}
			while(!exitWhile);
		}
		System.out.println(sb.toString());

		if(printGraph){
			printRefGML(tblToTrunc, tbls);
		}
		if(AbstractGenerator.z){SQLSrvReplicationTruncGenerator.z = exitWhile ^ true;}
}
	// Prints the reference graph of the given tables.
	public void printRefGML(String name, List<TableView> referenceList){
		 boolean z = this.z;
		 StringBuilder sb = new StringBuilder();
		 sb.append(STRINGS[7] );
		 sb.append(STRINGS[11] );
		 sb.append(STRINGS[0] );
		 sb.append(STRINGS[10]);
		 sb.append(STRINGS[21] );
		 sb.append(STRINGS[15] );
		 sb.append(STRINGS[12] );
		 sb.append(STRINGS[9] );
		 sb.append(name);
		 sb.append(STRINGS[20] );
		 
		 Iterator<TableView> tableViewIter = referenceList.iterator();
		 Iterator<String> refIter;
		 Iterator<String> referncdIter;
		 if (z) {
			 AbstractGenerator.z = !AbstractGenerator.z;
		 }
		 // While the flag is set, the next element is taken without checking hasNext().
		 boolean flag = z;
		 while(flag || tableViewIter.hasNext()) {
			flag = false;
			TableView tv = tableViewIter.next();
			sb.append(STRINGS[16] );
			sb.append(tv.getName());
			sb.append(STRINGS[3] );
			sb.append(STRINGS[17] );
			sb.append(STRINGS[14] );
			sb.append(STRINGS[8] );
			sb.append(tv.getName());
			sb.append(STRINGS[19] );
			sb.append(STRINGS[1] );
			sb.append(STRINGS[2] );
			sb.append(STRINGS[22] );
			// Referencing tables
			refIter = tv.getReferencing().iterator();
			flag = z;
			while(flag || refIter.hasNext()){
				flag = false;
				String refTbl = refIter.next();
				sb.append(STRINGS[6] );
				sb.append(tv.getName());
				sb.append(STRINGS[18] );
				sb.append(refTbl);
				sb.append(STRINGS[13] );
			}
			// Referencee tables
			referncdIter = tv.getReferencee().iterator();
			flag = z;
			while(flag || referncdIter.hasNext()) {
				flag = false;
				String refTbl = referncdIter.next();
				sb.append(STRINGS[6] );
				sb.append(refTbl);
				sb.append(STRINGS[18] );
				sb.append(tv.getName());
				sb.append(STRINGS[13] );
			}
		}
		  sb.append(STRINGS[4] );
		  sb.append(STRINGS[5] );
		  
		  System.out.println(sb.toString());
	 }
		
	public void findAllRefTables(List<TableView> tvs, Connection con,
							  String tbl, List<String> nonHndlTbls, List<String> 
							  skipTbls){
		boolean z = this.z;
		// Initialize Class variables to invoke other methods. 
		setConnection(con);
		setDialect(new SQLServerDialect(STRINGS[23] ));
		
		if (skipTbls.contains(tbl)) {
			return;
		}

		nonHndlTbls.add(tbl);

		// Find a list of ALL the tables that reference this one and that are
		// reference by this one.
		List<String> referencing = findReferencing(tbl);
		referencing.removeAll(skipTbls);
		List<String> referencee = findReferencee(tbl);
		referencee.removeAll(skipTbls);
		Collections.sort(referencee);
		Collections.sort(referencing);
		
		// Add this table to table views in order to eventually
		// pass this information as a graph.
		TableView tv = new TableView(tbl);
		tv.setReferencee(referencee);
		tv.setReferencing(referencing);
		tvs.add(tv);
		
		// Recurse into the referencing tables not visited yet.
		// While the flag is set, the next element is taken without checking hasNext().
		Iterator<String> referencingIter = referencing.iterator();
		boolean flag = z;
		while(flag || referencingIter.hasNext()){
			flag = false;
			String ref = referencingIter.next();
			if(!nonHndlTbls.contains(ref)) {
				findAllRefTables(tvs, con, ref, nonHndlTbls, skipTbls);
			}
		}
		
		// Add referencee
		Iterator<String> referenceeIter = referencee.iterator();
		flag = z;
		while(flag || referenceeIter.hasNext()){
			flag = false;
			String ref = referenceeIter.next();
			if(!nonHndlTbls.contains(ref)){ findAllRefTables(tvs, con, ref, nonHndlTbls, skipTbls);}
		}
	}
	
	public List<String> generateTruncationStatements(Connection con, String[] handledTables,
                                                     String[] nonHandledTables, String schema) {
		boolean z = this.z;
		 // Initialize Class variables to invoke other methods. 
		 setConnection(con);
		 setDialect(new SQLServerDialect(schema));

		 setNonHandledTables(nonHandledTables);
		 setHandledTables(handledTables);
		 
		 // Clear the reference map
		 getTableReferenceeMap().clear();
		 
		 // Build the list of tables that need to be truncated.
		 // While the flag is set, the next table is taken without checking the length.
		 String[] tables = getNonHandledTables();
		 int tableIndex = 0;
		 boolean flag = z;
		 while(flag || tableIndex < tables.length){
		   flag = false;
		   addTableReferenceeRecursive(tables[tableIndex]);
		   tableIndex++;
		 }
		 
		 // Drop foreign key statements followed by the truncation statements.
		 List<String> truncateStmts = buildTruncationStatements(getTableReferenceeMap().keySet());
		 Collection<ForeignKey> allForeignKeys = buildForeignKeys();
		 Collection<String> dropForeignKeys = buildDropForeignKeysSQL(allForeignKeys);
		  
		 List<String> statements = new ArrayList<String>();
		 if (dropForeignKeys.size() > 0) {
		       statements.addAll(dropForeignKeys);
		 }
		 if (truncateStmts.size() > 0) {
		       statements.addAll(truncateStmts);
		 }
		 
		return statements;
	}
	
    /**
     * Builds the statements that create the foreign keys, except those
     * whose local table is a non-handled table.
     *
     * @see ReplicationTruncationGenerator
     */
    public List<String> generateCreateFKStatements(Connection con, String[] handledTables,
                                             String[] nonHandledTables, String schema)
    {
        boolean z = this.z;
        // Initialize Class variables to invoke other methods.
        setConnection(con);
        setDialect(new SQLServerDialect(schema));

        setNonHandledTables(nonHandledTables);
        setHandledTables(handledTables);

        // Clear the reference map
        getTableReferenceeMap().clear();

        // Build the list of tables that need to be truncated.
        // While the flag is set, the next element is taken without checking for more.
        String[] tables = getNonHandledTables();
        int tableIndex = 0;
        boolean flag = z;
        while(flag || tableIndex < tables.length){
          flag = false;
          addTableReferenceeRecursive(tables[tableIndex]);
          tableIndex++;
        }
     
        // Build the foreign key list and filter out the keys which are 
        // on non-handled tables.
        List<String> nonHandledTablesList = Arrays.asList(nonHandledTables);
        Collection<ForeignKey> allForeignKeys = buildForeignKeys();
        Iterator<ForeignKey> iter = allForeignKeys.iterator();
        flag = z;
        while(flag || iter.hasNext()){
           flag = false;
           ForeignKey key = iter.next();
           if(nonHandledTablesList.contains(key.getLocalTableName())){
              iter.remove();
           }
        }   
        Collection<String> foreignKeyStatements = buildCreateForeignKeysSQL(allForeignKeys);
        
        List<String> statements = new ArrayList<String>();
        if (foreignKeyStatements.size() > 0) {
              statements.addAll(foreignKeyStatements);
        }
             
        return statements;
    }
    
    private static final String[] STRINGS;

    // Decode the string table.
    static{

        String[] _ss = new String[25];
        int _ssIndex = 0;
        String _s = "";
        int _cryptState = -1;
        decoding:
        while(true){
            int _stateToReturn = _cryptState;
            char[] _str = _s.toCharArray();
            int _stringLength = _str.length;
            int i = 0;
            while(i < _stringLength){
                _str[i] ^= i % 5 == 0 ? 15: i % 5 == 1 ? 67: i % 5 == 2 ? 90: i % 5 == 3 ? 82: 36;
                i++;
            }
            String string = new String(_str).intern();
            switch (_stateToReturn){
            case 0:
                _ss[_ssIndex] = string; _ssIndex = 2; _cryptState = 1; _s = "";
                break;

            case 1:
                _ss[_ssIndex] = string; _ssIndex = 3; _cryptState = 2; _s = "";
                break;

            case 2:
                _ss[_ssIndex] = string; _ssIndex = 4; _cryptState = 3; _s = "";
                break;

            case 3:
                _ss[_ssIndex] = string; _ssIndex = 5; _cryptState = 4; _s = "";
                break;

            case 4:
                _ss[_ssIndex] = string; _ssIndex = 6; _cryptState = 5; _s = "";
                break;

            case 5:
                _ss[_ssIndex] = string; _ssIndex = 7; _cryptState = 6; _s = "";
                break;

            case 6:
                _ss[_ssIndex] = string; _ssIndex = 8; _cryptState = 7; _s = "";
                break;

            case 7:
                _ss[_ssIndex] = string; _ssIndex = 9; _cryptState = 8; _s = "";
                break;

            case 8:
                _ss[_ssIndex] = string; _ssIndex = 10; _cryptState = 9; _s = "";
                break;

            case 9:
                _ss[_ssIndex] = string; _ssIndex = 11; _cryptState = 10; _s = "";
                break;

            case 10:
                _ss[_ssIndex] = string; _ssIndex = 12; _cryptState = 11; _s = "";
                break;

            case 11:
                _ss[_ssIndex] = string; _ssIndex = 13; _cryptState = 12; _s = "";
                break;

            case 12:
                _ss[_ssIndex] = string; _ssIndex = 14; _cryptState = 13; _s = "";
                break;

            case 13:
                _ss[_ssIndex] = string; _ssIndex = 15; _cryptState = 14; _s = "";
                break;

            case 14:
                _ss[_ssIndex] = string; _ssIndex = 16; _cryptState = 15; _s = "";
                break;

            case 15:
                _ss[_ssIndex] = string; _ssIndex = 17; _cryptState = 16; _s = "";
                break;

            case 16:
                _ss[_ssIndex] = string; _ssIndex = 18; _cryptState = 17; _s = "";
                break;

            case 17:
                _ss[_ssIndex] = string; _ssIndex = 19; _cryptState = 18; _s = "";
                break;

            case 18:
                _ss[_ssIndex] = string; _ssIndex = 20; _cryptState = 19; _s = "";
                break;

            case 19:
                _ss[_ssIndex] = string; _ssIndex = 21; _cryptState = 20; _s = "";
                break;

            case 20:
                _ss[_ssIndex] = string; _ssIndex = 22; _cryptState = 21; _s = "";
                break;

            case 21:
                _ss[_ssIndex] = string; _ssIndex = 23; _cryptState = 22; _s = "";
                break;

            case 22:
                _ss[_ssIndex] = string; _ssIndex = 24; _cryptState = 23; _s = "";
                break;

            case 23:
                _ss[_ssIndex] = string;
                break decoding;

            default:
                _ss[_ssIndex] = string; _ssIndex = 1; _cryptState = 0; _s = "";
                break;
            }
        }
        STRINGS = _ss;
    }

}
