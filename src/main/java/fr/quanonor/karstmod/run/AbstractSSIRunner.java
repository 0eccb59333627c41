/*
 * Estimates first-order and total sensitivity indices of a model's output with respect to each of
 * getNbParams parameters. run draws N random points, then starts getNbTasks tasks, each handing
 * this runner to an SIComputer built on its own model from createModel. Outputs are stored by run
 * index through setA, setB and setAB. Once all tasks end, run folds the valid outputs into the
 * running totals taken from pData, recording the indices after each run as a per-parameter
 * history. It then updates pData and bootstraps confidence intervals from pData's samples. The
 * resulting ParameterSSI array is kept for getIndexes.
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.modele.SensitivityIndexes;
import fr.quanonor.karstmod.modele.SensitivityIndexesConfidenceInterval;
import fr.quanonor.karstmod.modele.montecarlo.IRandomGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractSSIRunner
{
    protected final IRandomGenerator fRandomGenerator;
    /**
     * One point per run index, drawn before any task starts and read through getPoint.
     */
    private double[][] fRandomValues;

    private ParameterSSI[] fIndexes;

	/**
	 * Output arrays sized N and replaced on each run: fA and fB hold one value per run, fAB one
	 * row per parameter.
	 */
	double[] fA;
	double[] fB;
	double[][] fAB;

    public AbstractSSIRunner(IRandomGenerator pRandomGenerator)
    {
        fRandomGenerator= pRandomGenerator;
    }

    public SSIRunnerData run(SSIRunnerData pData, int N)
    {
		// Points are drawn on the calling thread, so the random generator is not shared with the
		// tasks.
		initRandomValues(N);
		fA= new double[N];
		fB= new double[N];
		int nbParams= getNbParams();
		fAB= new double[nbParams][N];

		AtomicInteger nb= new AtomicInteger();
		
		int nbTasks= getNbTasks();
		ExecutorService eservice= Executors.newFixedThreadPool(nbTasks);
		CompletionService<Object> cservice= new ExecutorCompletionService<>(eservice);
		for (int i= 0; i < nbTasks; i++) {
			cservice.submit(() -> {
				SIComputer sic= null;
				try
				{
					sic= new SIComputer(createModel());
					sic.compute(this);
					// nb totals the runs reported by the computers. Only the first nb entries of
					// fA, fB and fAB are folded in and handed on to pData below. A task that throws
					// adds nothing.
					nb.addAndGet(sic.getN());
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				return sic;
			});
		}
		// Blocks until every task has finished; task failures were already printed inside the
		// task, so these exceptions are ignored.
		for (int nT= 0; nT < nbTasks; nT++) {
			try
			{
				cservice.take().get();
			}
			catch (InterruptedException | ExecutionException e)
			{
				// Ignored
			}
		}
		
		eservice.shutdown();
		
        // Sums continue from pData's totals, so the indices computed here take earlier accumulated
        // data into account.
        double[] S = pData.getS();
        double[] St = pData.getSt();
        double sumy = pData.getSumy();
        double sumy2 = pData.getSumy2();
        int ny = pData.getNy();

		double[] Si = new double[nbParams];
		double[] Sti = new double[nbParams];

		List<SensitivityIndexes>[] indexes= new List[nbParams];
		for (int i= 0; i < nbParams; i++)
		{
			indexes[i]= new ArrayList<>(N);
		}

		int n= nb.get();
		int nt= 0;
		for (int t = 0; t < n; t++)
        {
            double a = fA[t];
            double b = fB[t];

	        // A run with a NaN in A, B or any AB value is dropped whole and does not count in nt
	        // or ny.
	        boolean nan= Double.isNaN(a) || Double.isNaN(b);
        	if (!nan) {
		        for (int i= 0; i < nbParams; i++) {
			        if (Double.isNaN(fAB[i][t])) {
				        nan= true;
				        break;
			        }
		        }
	        }
        	if (nan) {
        	    // TODO: log
        	    continue;
	        }

        	nt++;

	        sumy += (a + b);
            sumy2 += (a * a + b * b);

            for (int i = 0; i < nbParams; i++)
            {
                double ab = fAB[i][t];

                sumy += ab;
                sumy2 += ab * ab;
                double abma = ab - a;
                S[i] += b * abma;
                St[i] += abma * abma;
            }

            // Each kept run adds 2 + nbParams outputs. With 3 parameters, ny grows by 5.
            ny += (2 + nbParams);
            double My = sumy / ny;
            double My2 = sumy2 / ny;
            // Variance as mean of squares minus squared mean; outputs 1 and 3 give My 2, My2 5, Vy
            // 1.
            double Vy = My2 - My * My;

            // The divisor counts the runs kept in this call plus pData.length(), read here before
            // pData.update.
            double div = (nt + pData.length()) * Vy;
            for (int i = 0; i < nbParams; i++)
            {
                Si[i] = S[i] / div;
                // The total index uses half the squared differences, hence the factor 2 in its
                // divisor.
                Sti[i] = St[i] / (2d * div);
            }

            // One history entry per kept run, so each list's size equals nt.
            for (int i= 0; i < nbParams; i++)
            {
	            indexes[i].add(new SensitivityIndexes(Si[i], Sti[i]));
            }
		}

		// The bootstrap reads its starting totals and samples from pData, so this update must come
		// first. After a cancel, only the n computed points are kept.
		double[][] ab= new double[nbParams][];
		for (int i= 0; i < nbParams; i++)
		{
			ab[i]= Arrays.copyOf(fAB[i], n);
		}
		pData.update(S, St, sumy, sumy2, ny, Arrays.copyOf(fA, n), Arrays.copyOf(fB, n), ab);

		// Intervalles de confiance

		SensitivityIndexesConfidenceInterval[] sici= bootstrapConfidenceIntervalle(pData, 50);

		// Replaced on every run, so getIndexes returns only the latest call's result.
		fIndexes= new ParameterSSI[nbParams];
		for (int i= 0; i < indexes.length; i++)
		{
			fIndexes[i]= new ParameterSSI(indexes[i], sici[i]);
		}

		return pData;
    }

    /**
     * For each of pNbTirages draws, resamples pData's stored runs with replacement, starts again
     * from pData's totals and recomputes the indices as in run. After the loop, Sb and Stb hold
     * each draw's indices after its last kept sample. A draw whose samples are all NaN leaves
     * zeros.
     */
    private static SensitivityIndexesConfidenceInterval[] bootstrapConfidenceIntervalle(SSIRunnerData pData, int pNbTirages)
    {
        double[] A= pData.getA();
        double[] B= pData.getB();
        double[][] AB= pData.getAB();
        int nbParams= AB.length;

        double[][] Sb= new double[nbParams][pNbTirages];
        double[][] Stb= new double[nbParams][pNbTirages];


        int nTot = pData.length();
        // Unseeded, so repeated calls give different intervals.
        Random rand = new Random();
        for (int tirage= 0; tirage < pNbTirages; tirage++)
        {
            double[] S = pData.getS();
            double[] St = pData.getSt();
            double sumy = pData.getSumy();
            double sumy2 = pData.getSumy2();
            int ny = pData.getNy();

            double[] Si = new double[nbParams];
            double[] Sti = new double[nbParams];

            double nn= 0;
            for (int n = 0; n < nTot; n++)
            {
                int t = rand.nextInt(nTot);
                double a = A[t];
                double b = B[t];

                boolean nan= Double.isNaN(a) || Double.isNaN(b);
                if (!nan)
                {
                    for (int i = 0; i < nbParams; i++)
                    {
                        if (Double.isNaN(AB[i][t]))
                        {
                            nan = true;
                            break;
                        }
                    }
                }
                if (nan)
                {
                    // TODO: log
                    continue;
                }

                nn++;

                sumy += (a + b);
                sumy2 += (a * a + b * b);
                ny += 2;

                for (int i = 0; i < nbParams; i++)
                {
                    double ab = AB[i][t];

                    sumy += ab;
                    sumy2 += ab * ab;
                    ny++;
                    double abma = ab - a;
                    S[i] += b * abma;
                    St[i] += abma * abma;
                }

                double My = sumy / ny;
                double My2 = sumy2 / ny;
                double Vy = My2 - My * My;

                // Unlike run, pData.length() here already includes the runs added by the update
                // before the bootstrap.
                double div = (nn + pData.length()) * Vy;
                for (int i = 0; i < nbParams; i++)
                {
                    Si[i] = S[i] / div;
                    Sti[i] = St[i] / (2d * div);
                }

                for (int i= 0; i < nbParams; i++)
                {
                    Sb[i][tirage]= Si[i];
                    Stb[i][tirage]= Sti[i];
                }
            }
        }

        SensitivityIndexesConfidenceInterval[] confidenceIntervals= new SensitivityIndexesConfidenceInterval[nbParams];
        for (int i= 0; i < nbParams; i++)
        {
            confidenceIntervals[i]= new SensitivityIndexesConfidenceInterval(5, Sb[i], Stb[i]);
        }

        return confidenceIntervals;
    }

	/**
	 * Called once per task, so each worker thread gets its own model instance.
	 */
	protected abstract SSIModel createModel();

	protected abstract int getNbParams();

    /**
     * One task per processor; subclasses may override this to change the pool size and task count
     * together.
     */
    public int getNbTasks()
    {
        return Runtime.getRuntime().availableProcessors();
    }

    public ParameterSSI[] getIndexes()
    {
        return fIndexes;
    }

	public abstract void worked();

    public abstract int next();

	/**
	 * No locking: concurrent writes only stay independent when they target distinct run indices.
	 */
	void setAB(double pVal, int pParamIndex, int pRunIndex)
	{
		fAB[pParamIndex][pRunIndex]= pVal;
	}

	public void setA(double pVal, int pRunIndex)
	{
		fA[pRunIndex]= pVal;
	}

	public void setB(double pVal, int pRunIndex)
	{
		fB[pRunIndex]= pVal;
	}

	/**
	 * Returns the stored array itself, which is not changed after initRandomValues.
	 */
	public synchronized double[] getPoint(int pRunIndice)
	{
		return fRandomValues[pRunIndice];
	}

	private void initRandomValues(int N)
    {
        fRandomValues= new double[N][];

        for (int i= 0; i < N; i++)
        {
            fRandomValues[i]= fRandomGenerator.nextPoint();
        }
    }
}
