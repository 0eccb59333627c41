package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.run.model.RunResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

/**
 * Weighted sum of objective terms. Listeners are notified on every change to the term list.
 */
public class GlobalObjectiveFunction implements Observable {
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    /** Property key suffix of the "from expression" flag. */
    private static final String KEY_EXPR = "expr";

    private final List<ObjectiveFunctionDescriptor> fDescriptors;

    private final List<AbstractObjectiveFunction> fFunctions;

    private final List<InvalidationListener> fListeners = new ArrayList<>();

    /**
     * Holds the weights of the non-zero-weight descriptors, in descriptor order. init builds
     * fFunctions from the same descriptors in the same order, so index i of both lists is the same
     * term.
     */
    private final List<Double> fWeights;

    private WobjResultList fWobjResults;

    private double fWobjMin;

    private boolean fFromExpression = false;

    /**
     * Sum of all descriptor weights. Zero weights add nothing.
     */
    private double fCoefSum;

    /**
     * Default constructor.
     */
    public GlobalObjectiveFunction( ) {
        fDescriptors = new ArrayList<>();
        fFunctions = new ArrayList<>();
        fWeights = new ArrayList<>();
        fCoefSum = 0;
    }

    /**
     * Adds a new element in the value list.
     *
     * @param pDescriptor New element.
     */
    public void addPart( ObjectiveFunctionDescriptor pDescriptor ) {
        addDescriptor(pDescriptor);
        fireChanged();
    }

    private void addDescriptor(ObjectiveFunctionDescriptor pDescriptor ) {
        fDescriptors.add(pDescriptor);
        // A zero-weight term is kept as a descriptor but gets neither a weight entry nor, later, a
        // function.
        if(pDescriptor.getWeight()!=0) fWeights.add(pDescriptor.getWeight());
        fCoefSum += pDescriptor.getWeight();
    }

    /**
     * Gets the "from expression" indicator.
     *
     * @return true if the objective comes from an expression.
     */
    public boolean isFromExpression(  ) {
        return fFromExpression;
    }

    /**
     * Sets the "from expression" indicator.
     *
     * @param pFromExpression New value of the indicator.
     */
    public void setFromExpression( boolean pFromExpression ) {
        fFromExpression = pFromExpression;
    }

    /**
     * Loads the objective from properties.
     *
     * @param pProperties Properties to read.
     * @param pPrefixe Prefix of the keys.
     * @throws Exception
     */
    public void load( Properties pProperties, String pPrefixe ) throws Exception {
        try {

            // clear already notifies listeners. The finally block notifies once more, whether
            // loading succeeds or fails.
            clear();
            Set<Integer> fctIndices = new HashSet<Integer>();
            for ( Object key : pProperties.keySet() ) {
                if(key.toString().startsWith( pPrefixe + "f" ))
                    try {
                        // A key such as "<prefix>f3.weight" yields index 3. Any key under
                        // "<prefix>f" whose next part is not an integer aborts the load.
                        fctIndices.add(Integer.parseInt( key.toString().substring( (pPrefixe + "f").length() ).split( "\\." )[0] ));
                    } catch (Exception ex) {
                        throw new Exception("Unexpected key in property file : "+ key);
                    }
            }
            // Terms are added in HashSet iteration order, which is not guaranteed to follow the
            // numbers in the keys.
            for ( int i : fctIndices ) {
                addDescriptor(new ObjectiveFunctionDescriptor(pProperties, pPrefixe + "f" + i +"."));
            }
            
            fFromExpression = Boolean.parseBoolean(pProperties.getProperty( pPrefixe + KEY_EXPR, "false" )); //$NON-NLS-1$
        } catch ( Exception ex ) {
            // On failure the object is left empty, then the exception is rethrown.
            clear();
            throw ex;
        }finally{
            fireChanged();
        }
    }

    /**
     * Saves the objective in a property file.
     *
     */
    public void save( Properties pProperties, String pPrefixe ) {
        // Terms are renumbered from 1 in list order, so gaps in loaded numbers disappear. Keys
        // already in pProperties are not removed.
        for ( int i = 0; i < fDescriptors.size(); i++ ) {
            fDescriptors.get( i ).save( pProperties, pPrefixe + "f" + (i+1) +"." );
        }
        

        pProperties.put(pPrefixe + KEY_EXPR, String.valueOf( fFromExpression ));

    }

    /**
     *
     * Getter of the value list.
     *
     * @return the value list.
     */
    public List<ObjectiveFunctionDescriptor> getDescriptors() {
        // Returns an unmodifiable copy. Changes must go through addPart or clear.
        return List.copyOf(fDescriptors);
    }

    /***
     * Prepares all the functions to the computation of the objective function.
     * @param pInputData given input data
     * @param pStages given stages
     * @param pNMax maximum number of stored results
     * @param pWobjMin minimum objective value for a result to be stored
     * @param pIoShift decalage entre entrees-sorties
     */
    public void init( InputData pInputData, List<StageBounds> pStages, int pNMax, double pWobjMin, int pIoShift) {
        // Must run after the terms are set and before compute. Only terms with a non-zero weight
        // get a function.
        fWobjMin = pWobjMin;
        fFunctions.clear();
        for (ObjectiveFunctionDescriptor descriptor : fDescriptors)
        {
            if(descriptor.getWeight()!=0){
                WobjVar var = new WobjVar( descriptor.getVarname(), pInputData.getValues( descriptor.getVarname().getColumnName()),descriptor.getRange(), descriptor.getConverter(), pStages);
                AbstractObjectiveFunction function = ObjectiveFunctionFactory.createFunction(descriptor.getFunctionClass(), descriptor.getParameters());
                fFunctions.add(function);
                function.init( var, pIoShift);
            }
        }
        // Sized for one entry per active function.
        fWobjResults = new WobjResultList(pNMax, fFunctions.size());
    }

    public WobjResult compute(RunResult pResult){
        double[] objs = new double[fFunctions.size()];
        for (int i = 0; i < fFunctions.size(); i++) {
            // Each score is scaled by weight/fCoefSum. With weights 2 and 1, the terms count for
            // 2/3 and 1/3. A weight sum of 0 gives infinite or NaN values.
            objs[i] = fWeights.get(i)/fCoefSum*fFunctions.get(i).computeValue( fFunctions.get(i).createSimVar(pResult.getValues(fFunctions.get(i).getVarName() ) ) );
        }
        return new WobjResult(objs);
    }

    public void save(WobjResult pResult){
        // Results whose getRes is below fWobjMin are not stored.
        if(pResult.getRes()>=fWobjMin) fWobjResults.addValues(pResult);
    }

    /**
     * Holds the instance lock across computing and storing. The functions keep intermediate values
     * in fields, and fWobjResults is shared.
     */
    public synchronized WobjResult computeAndSave( RunResult pResult){
        WobjResult wobjResult = compute( pResult );

        save(wobjResult);

        return wobjResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        if(fDescriptors.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for(ObjectiveFunctionDescriptor descriptor : fDescriptors ){
            String s = descriptor.toString();
            if(s.length()>0)sb.append( s ).append( " + " );
        }
        // Drops the trailing " + ".
        if(sb.length()>=3) sb.setLength(sb.length()-3);
        return sb.toString();
    }

    /**
     * Returns the objective as an HTML string.
     *
     * @return the HTML representation.
     */
    public String toHtmlString() {
        if(fDescriptors.isEmpty()) return "";
        StringBuilder sb = new StringBuilder("<html>");
        for(ObjectiveFunctionDescriptor stack : fDescriptors ){
            String s = stack.toString();
            if(s.length()>0)sb.append( s ).append( " + " );
        }
        if(sb.length()>"<html>".length()) sb.setLength( sb.length()-3 );
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GlobalObjectiveFunction clone() {
        GlobalObjectiveFunction res = new GlobalObjectiveFunction();
        for (ObjectiveFunctionDescriptor part : fDescriptors)
            res.addPart(part.clone());
        res.setFromExpression(fFromExpression);
        return res;
    }

    /**
     * Accessor for the weight wobj results.
     *
     * @return the weight wobj results.
     */
    public WobjResultList getWobjResults() {
        return fWobjResults;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        for (ObjectiveFunctionDescriptor stack : fDescriptors)
        {
            result = prime * result + fDescriptors.hashCode();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj ) {
        // Two objects are equal when their descriptor lists match element by element, in order.
        // The from-expression flag is ignored.
        if ( this == obj ) { return true; }
        if ( obj == null ) { return false; }
        if ( getClass() != obj.getClass() ) { return false; }
        GlobalObjectiveFunction other = (GlobalObjectiveFunction) obj;
        if ( fDescriptors.size() != other.fDescriptors.size() ) { return false; }
        for (int i = 0; i < fDescriptors.size(); i++) {
            if(!Objects.equals( fDescriptors.get( i ), other.fDescriptors.get( i ) )) return false;
        }
        return true;
    }

    /**
     * Remove all terms in the objective function
     */
    public void clear(){
        fDescriptors.clear();
        fFunctions.clear();
        fWeights.clear();
        fCoefSum = 0;
        fireChanged();
    }

    /** {@inheritDoc} */
    @Override
    public void addListener( InvalidationListener pListener ) {
        fListeners.add( pListener );
    }

    /** {@inheritDoc} */
    @Override
    public void removeListener( InvalidationListener pListener ) {
        fListeners.remove( pListener );
    }

    /**
     * Fire changed to listeners.
     */
    private void fireChanged() {
        // A listener that adds or removes listeners inside invalidated makes this loop throw
        // ConcurrentModificationException.
        for (InvalidationListener listener : fListeners) {
            listener.invalidated( this );
        }
    }

    /**
     * return the number of currently activated term in the objective function
     * @return nb active's functions
     */
    public int getActivePartNumber() {
        // After init, this equals the number of functions.
        return (int)fDescriptors.stream().filter(d -> d.getWeight()!=0).count();
    }

    /**
     * Get all variable names that use in the objective function
     * @return the variable names of the terms with a positive weight
     */
    public Set<Varname> getUsedVarnames( ) {
        // Sorted set, so Varname must be comparable. Only weights above zero are included.
        Set<Varname> varnames = new TreeSet<>();
        for (ObjectiveFunctionDescriptor descriptor : fDescriptors)
            if(descriptor.getWeight()>0){
                varnames.add( descriptor.getVarname() );
            }
        return varnames;
    }

    /**
     * @param pI index of the active function
     * @return the active function at this index
     */
    public AbstractObjectiveFunction getFunction( int pI ) {
        // pI counts only the active functions built by init.
        return fFunctions.get( pI );
    }

    /**
     * @return the sum of the weights
     */
    public double getCoefSum() {
        return fCoefSum ;
    }

    public boolean containsFunction(Class<? extends AbstractObjectiveFunction> pClass){
        for (ObjectiveFunctionDescriptor d : fDescriptors) {
            // Only terms with a non-zero weight count.
            if(d.getFunctionClass().equals( pClass ) && d.getWeight() != 0)
                return true;
        }
        return false;
    }
}
