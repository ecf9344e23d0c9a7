{ planning.mpl: production planning over three products and four months. Stock is carried
  from one month to the next, and the production hours of each month are limited. }

TITLE
    Production_Planning;

INDEX
    product := (A1, A2, A3);
    month   := (Jan, Feb, Mar, Apr);

DATA
    Price[product]    := (120, 100, 115);
    ProdCost[product] := (73, 53, 65);
    ProdRate[product] := (500, 450, 550);     { units made per hour }
    InvtCost[product] := (4, 5, 4);           { per unit and month in stock }
    ProdHours[month]  := (23, 20, 23, 21);
    InvtCapacity      := 800;
    Demand[product, month] := (4300, 4400, 4800, 5000,
                               4200, 4000, 4500, 4600,
                               2400, 2500, 3000, 3200);

VARIABLES
    Production[product, month];
    Inventory[product, month];
    Sales[product, month];

MACROS
    Revenue   := SUM(product, month: Price * Sales);
    TotalCost := SUM(product, month: ProdCost * Production + InvtCost * Inventory);

MODEL
    MAX Profit = Revenue - TotalCost;

SUBJECT TO
    ProdCapacity[month]:  SUM(product: Production / ProdRate) <= ProdHours;
    Balance[product, month]:  Inventory = Inventory[product, month-1] + Production - Sales;
    MaxSales[product, month]:  Sales <= Demand;
    MaxInventory[month]:  SUM(product: Inventory) <= InvtCapacity;

END
