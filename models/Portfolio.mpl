{ Portfolio.mpl: the mean-variance portfolio model. Portfolio.java loads the indexes stock,
  stock2, month and period, the constants MaxInvest, MinInvest, MaxStocks, MinStocks and
  TargetReturn, and Price[stock, month] from StockPrice.dat, then reads this file from the line
  after the marker below. }

DATA_RETURN_MARKER

TITLE
    Portfolio_Selection;

DATA
    Return[stock, period] := 100 * (Price[stock, period] - Price[stock, period-1]) / Price[stock, period-1];   { in percent }
    MeanReturn[stock]     := SUM(period: Return) / SUM(period: 1);
    Covariance[stock, stock2] := SUM(period: (Return - MeanReturn) * (Return[stock2, period] - MeanReturn[stock2])) / SUM(period: 1);

VARIABLES
    Invest[stock];           { share of the budget in each stock }

BINARY
    Select[stock];           { 1 when the stock may be held }

MACROS
    Target   := SUM(stock: MeanReturn * Invest);
    Variance := SUM(stock, stock2: Covariance * Invest * Invest[stock2]);

MODEL
    MIN Risk = Variance;

SUBJECT TO
    Budget:  SUM(stock: Invest) = 1;
    ReturnTarget:  Target >= TargetReturn;
    InvestMax[stock]:  Invest <= MaxInvest * Select;
    InvestMin[stock]:  Invest >= MinInvest * Select;
    StocksMax:  SUM(stock: Select) <= MaxStocks;
    StocksMin:  SUM(stock: Select) >= MinStocks;

END
